/*
 * Handles connectivity broadcasts. It always queues a status report saying whether connectivity
 * was lost. Under the mobile-sync option it also stores the sync decision in AppState and then
 * queues SyncTask.
 */
package tree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * Registered by NetworkService. Each connectivity change is reported by a StatusTask. While the
 * auto-sync option follows the mobile network and a mobile connection is up, a SyncTask then
 * turns sync on or off as AutoSyncUtil.shouldSync says.
 */
public class NetworkReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // Defaults to false when the extra is absent, so connectivity is treated as present.
            final boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            AsyncTaskHelper.executeTask(new StatusTask(context, noConnectivity));

            if (AutoSyncUtil.usesNetworkSync(context) && TelephonyUtil.isMobileConnected(context)) {
                // Set before the task is queued, so the value is in place when SyncTask runs.
                AppState.syncEnabled = AutoSyncUtil.shouldSync(context);
                AsyncTaskHelper.executeTask(new SyncTask(context));
            }
        }
    }
}
