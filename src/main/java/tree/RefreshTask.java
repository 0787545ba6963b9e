/*
 * Runs the enabled check on a background thread and the view updates on the main thread. The
 * activity is held weakly, so a collected or finishing screen is skipped. doInBackground writes
 * the shared AppState.controlsEnabled before onPostExecute runs. An activity that implements more
 * than one of the three interfaces gets each update, in the order written.
 */
package tree;

import android.app.Activity;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * Run on each gain of window focus. Works out AppState.controlsEnabled for the screen (the
 * security screen needs an active device admin, the others root), then refreshes the screen's
 * controls: every toggle of the main screen, Refreshable.refresh() or OnDoneListener.onDone().
 */
public class RefreshTask extends AsyncTask<Object, Object, Object> {
    public final WeakReference<Activity> activityRef;

    public RefreshTask(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public Object doInBackground(Object... params) {
        Activity activity = activityRef.get();
        // A collected activity leaves controlsEnabled at its previous value.
        if (activity != null) {
            // Implementing Refreshable is what selects the device-admin check over the root flag.
            AppState.controlsEnabled = activity instanceof Refreshable ? DeviceAdmin.isAdminActive(activity) : AppState.rooted;
        }
        return null;
    }

    @Override
    public void onPostExecute(Object result) {
        Activity activity = activityRef.get();
        // A finishing screen is not updated, because its views are about to go away.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (activity instanceof ListenerActivity) {
            refreshAll((ListenerActivity) activity);
        }
        if (activity instanceof Refreshable) {
            ((Refreshable) activity).refresh();
        }
        if (activity instanceof OnDoneListener) {
            ((OnDoneListener) activity).onDone();
        }
    }

    /** Brings every toggle and button of the main screen to the device's current state. */
    public static void refreshAll(ListenerActivity activity) {
        // Each listener callback is called once, in a fixed order, with no checks between them.
        activity.onWifiChanged();
        activity.onNetworkChanged();
        activity.onGpsChanged();
        activity.onBluetoothChanged();
        activity.onRotationChanged();
        activity.onSyncChanged();
        activity.onPlaneChanged();
        activity.onUsbTetherChanged();
        activity.onAutoAnswerChanged();
        activity.onSystemChanged();
    }
}
