/*
 * Builds two text lines off the main thread, orientation first and auto-rotate second, and
 * delivers them on the main thread. The order of the list matters. onPostExecute takes the last
 * element as the notification text, so swapping the two adds would notify the orientation line
 * instead. All lines are logged only while AppState.currentScreen names the main screen and the
 * holder has an activity. The rotation toggle is updated only in that same case.
 */
package tree;

import android.content.Context;
import android.os.AsyncTask;

import au.com.lorsaro.droidsetfree.MainActivity;
import au.com.lorsaro.droidsetfree.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Reports the screen rotation after the auto-rotate setting (ScreenStateObserver) or the device
 * orientation (ScreenReceiver) changed: the orientation line and then the auto-rotate line go to
 * the main screen's log, the auto-rotate line also to the notification, and the rotate toggle is
 * refreshed.
 */
public class ScreenTask extends AsyncTask<Object, Void, ArrayList<String>> {

    public final WeakReference<Context> contextRef;
    /**
     * The holder is fetched once at construction, and its activity is read in onPostExecute.
     */
    public final MainActivityHolder holder = MainActivityHolder.getInstance();
    /** Picks the in-app wording of the auto-rotate text over the external one. */
    public boolean internal;

    public ScreenTask(final Context context, final boolean internal) {
        this.contextRef = new WeakReference<>(context);
        this.internal = internal;
    }

    @Override
    public ArrayList<String> doInBackground(final Object... params) {
        final ArrayList<String> lines = new ArrayList<>();
        final Context context = contextRef.get();
        // A collected context leaves the list empty, which onPostExecute treats as nothing to
        // report.
        if (context != null) {
            lines.add(ScreenSettings.getDeviceRotationState(context));
            lines.add(ScreenSettings.getAutoRotateState(context, internal));
        }
        return lines;
    }

    @Override
    public void onPostExecute(final ArrayList<String> lines) {
        super.onPostExecute(lines);
        final Context context = contextRef.get();
        // An empty list means the context was gone during the background step.
        if (lines == null || lines.isEmpty() || context == null) {
            return;
        }
        if (PrefsUtil.getBoolean(context, context.getString(R.string.code_pref_notify_all), false)) {
            // For example, with the list [orientation, auto-rotate] the size is 2, so get(1) picks
            // the auto-rotate line.
            PrefsUtil.showNotification(context, lines.get(lines.size() - 1));
        }
        if (AppState.currentScreen != null && AppState.currentScreen.equals(MainActivity.class.getSimpleName()) && holder.activity != null) {
            final ListenerActivity activity = (ListenerActivity) holder.activity;
            for (String line : lines) {
                activity.logMessage(line);
            }
            // Called after both lines are logged, so the toggle update comes after the log
            // entries.
            activity.onRotationChanged();
        }
    }
}
