/*
 * Sets the shared AppState.rooted flag in the background, then calls RefreshTask.refreshAll on the
 * main thread. refreshAll runs only after the flag is written, so the refresh calls run after the
 * new value is set.
 */
package tree;

import android.os.AsyncTask;

import au.com.lorsaro.droidsetfree.MainActivity;

import java.lang.ref.WeakReference;

/**
 * Runs once on a fresh launch of the main screen: checks for root off the main thread, then brings
 * the root-dependent buttons and every toggle to the device's state.
 */
public class StartupTask extends AsyncTask<Object, Object, Object> {
    public final WeakReference<MainActivity> activityRef;

    public StartupTask(MainActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public Object doInBackground(Object... params) {
        AppState.rooted = RootShell.isRooted();
        return null;
    }

    @Override
    public void onPostExecute(Object result) {
        MainActivity activity = activityRef.get();
        // A collected or finishing screen is skipped, but AppState.rooted keeps the result either
        // way.
        if (activity != null && !activity.isFinishing()) {
            RefreshTask.refreshAll(activity);
        }
    }
}
