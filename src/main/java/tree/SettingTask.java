/*
 * Runs ScreenSettings.toggleAutoRotate on a background thread with the activity held weakly, then
 * updates the rotation toggle on the main thread. An exception is logged under the tag SettingTask
 * and swallowed, so onPostExecute still runs and the toggle is still redrawn.
 */
package tree;

import android.os.AsyncTask;

import au.com.lorsaro.droidsetfree.MainActivity;

import java.lang.ref.WeakReference;

/**
 * Toggles the auto-rotate setting off the main thread (on API 23+ only with write-settings access,
 * otherwise the system's write-settings screen opens), then lets the main screen's toggle follow.
 */
public class SettingTask extends AsyncTask<Object, Object, Object> {
    public final WeakReference<MainActivity> activityRef;

    public SettingTask(MainActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public Object doInBackground(Object... params) {
        MainActivity activity = activityRef.get();
        if (activity != null) {
            try {
                ScreenSettings.toggleAutoRotate(activity);
            } catch (Exception e) {
                TextHelper.appendErrorAndLog(new StringBuilder(), "Exception: ", e, "SettingTask");
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(Object result) {
        MainActivity activity = activityRef.get();
        if (activity != null) {
            // Runs even after a failed toggle. Only null is checked, so this also runs while the
            // activity is finishing.
            activity.onRotationChanged();
        }
    }
}
