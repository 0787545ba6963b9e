/*
 * Ignores every action except the one it compares against, so any other broadcast delivered to it
 * does nothing. On a match it starts eight services with the receiving context, in a fixed order.
 */
package tree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by PersistentRemoteService, which sends its action once when it first starts (also
 * after BOOT_COMPLETED). Starts the services the settings need; each start method checks its own
 * preference.
 */
public class RemoteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling equals on the constant means a null action simply fails the match.
        if ("au.com.lorsaro.droidsetfree.PersistentRemoteReceiver".equals(intent.getAction())) {
            ServiceLauncher.startSyncService(context);
            ServiceLauncher.startLocaleService(context);
            ServiceLauncher.startNetworkService(context);
            ServiceLauncher.startNotificationService(context);
            ServiceLauncher.startProfileService(context);
            ServiceLauncher.startTelephonyService(context);
            ServiceLauncher.startWifiService(context);
            ServiceLauncher.startSensorService(context);
        }
    }
}
