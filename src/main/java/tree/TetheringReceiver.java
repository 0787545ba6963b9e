/*
 * Updates shared AppState fields from three kinds of broadcast and then starts one
 * StateChangeTask. Any other action returns early without starting it. A tether change rewrites
 * pendingNames and usbTetherState. Both forms of USB connection broadcast set usbAvailable and
 * raise initialNotify.
 */
package tree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Registered by TetheringService. Records the active tethered interfaces and whether USB is
 * connected, then lets a StateChangeTask report what changed.
 */
public class TetheringReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("android.net.conn.TETHER_STATE_CHANGED".equals(action)) {
            // "tetherArray" (ConnectivityManager.EXTRA_ACTIVE_TETHER) lists the tethered interfaces.
            final ArrayList<String> active = intent.getStringArrayListExtra("tetherArray");
            // A missing extra becomes an empty list, so pendingNames is never null after a tether
            // broadcast.
            AppState.pendingNames = active != null ? active : new ArrayList<String>();
            // For example, one tethered interface gives 1 and none gives 0.
            AppState.usbTetherState = AppState.pendingNames.isEmpty() ? 0 : 1;
        } else if ("android.hardware.usb.action.USB_STATE".equals(action)) {
            // A missing connected extra counts as disconnected.
            AppState.usbAvailable = intent.getBooleanExtra("connected", false);
            AppState.initialNotify = true;
        } else if ("android.intent.action.UMS_CONNECTED".equals(action) || "android.intent.action.UMS_DISCONNECTED".equals(action)) {
            // UMS_CONNECTED gives true, and UMS_DISCONNECTED gives false.
            AppState.usbAvailable = "android.intent.action.UMS_CONNECTED".equals(action);
            AppState.initialNotify = true;
        } else {
            return;
        }
        AsyncTaskHelper.executeTask(new StateChangeTask(context));
    }
}
