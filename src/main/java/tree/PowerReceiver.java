/*
 * Handles plug and unplug broadcasts. It works out USB availability from the action and the plug
 * type in the sticky battery intent, then stores it in AppState. It then sets the one-shot notify
 * flag and queues StateChangeTask.
 */
package tree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Registered by PowerService. A charger on USB makes USB (and so USB tethering) available;
 * unplugging, or a charger on any other plug, makes it unavailable. The change is reported by a
 * StateChangeTask, which also refreshes the USB tether toggle.
 */
public class PowerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (Intent.ACTION_POWER_CONNECTED.equals(action) || Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
            // The plug type is read from the sticky battery broadcast.
            final Intent battery = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            // Connecting with EXTRA_PLUGGED equal to BATTERY_PLUGGED_USB gives true. Connecting on
            // AC, a null battery intent or any disconnect gives false.
            AppState.usbAvailable = Intent.ACTION_POWER_CONNECTED.equals(action) && battery != null
                    && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) == BatteryManager.BATTERY_PLUGGED_USB;
            // StateChangeTask adds the USB status text once for this change.
            AppState.initialNotify = true;
            // Queued last, so the task sees both values just set.
            AsyncTaskHelper.executeTask(new StateChangeTask(context));
        }
    }
}
