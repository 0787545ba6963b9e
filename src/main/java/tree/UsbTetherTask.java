/*
 * Calls UsbTetherUtils.enableUsbTether on a background thread and turns any exception into a false
 * result. On the main thread a false result shows the unsupported-function message before the USB
 * tether toggle is updated. A collected activity in the background still yields true, but
 * onPostExecute then finds no activity and does nothing.
 */
package tree;

import android.os.AsyncTask;

import au.com.lorsaro.droidsetfree.MainActivity;

import java.lang.ref.WeakReference;

/**
 * Toggles USB tethering off the main thread: with root through a su call, without root the tether
 * settings open. A failure shows the unsupported-function message; otherwise the toggle follows.
 */
public class UsbTetherTask extends AsyncTask<Object, Object, Boolean> {
    public final WeakReference<MainActivity> activityRef;

    public UsbTetherTask(MainActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public Boolean doInBackground(Object... params) {
        MainActivity activity = activityRef.get();
        if (activity != null) {
            try {
                UsbTetherUtils.enableUsbTether(activity);
            } catch (Exception e) {
                // enableUsbTether has already logged it.
                return false;
            }
        }
        // Also reached when the activity was already collected.
        return true;
    }

    @Override
    public void onPostExecute(Boolean done) {
        MainActivity activity = activityRef.get();
        if (activity != null) {
            if (!done) {
                MainActivity.showUnsupportedMessage(activity);
            }
            // Runs on success and failure alike, so the toggle is redrawn either way.
            activity.onUsbTetherChanged();
        }
    }
}
