/*
 * Turns a ringer mode into its display label off the main thread, then delivers the label on the
 * main thread. doInBackground reads the vibrate-when-ringing setting and, when it is 1 and the
 * mode is 2, switches to mode 3 before looking up the label. onPostExecute posts a notification if
 * the notify-all preference is set, logs the label on the main screen if that is the current
 * screen, and calls onDone on the ringer mode screen if that is current. The context is held
 * weakly, so a collected context skips all of this work.
 */
package tree;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import au.com.lorsaro.droidsetfree.MainActivity;
import au.com.lorsaro.droidsetfree.R;
import au.com.lorsaro.droidsetfree.RingerModeActivity;

import java.lang.ref.WeakReference;

/** Provides a common task for getting the ringer mode for notification purposes. */
public class StatusFetchTask extends AsyncTask {
    public final WeakReference<Context> contextRef;
    public final MainActivityHolder mainActivityHolder = MainActivityHolder.getInstance();
    public final ActivityHolder activityHolder = ActivityHolder.getInstance();
    public int mode;

    public StatusFetchTask(final Context context, final int mode) {
        this.contextRef = new WeakReference<>(context);
        this.mode = mode;
    }

    @Override
    public Object doInBackground(final Object[] params) {
        String ringerModeLabel = null;
        final Context context = contextRef.get();
        if(context != null) {
            // Example: mode 2 with the setting at 1 gives the label for mode 3; any other mode
            // passes through unchanged.
            if (VolumeUtils.getVibrateWhenRinging(context) == 1 && this.mode == 2) {
                this.mode = 3;
            }
            ringerModeLabel = VolumeUtils.getRingerModeLabel(context, this.mode);
        }
        return ringerModeLabel;
    }

    @Override
    public void onPostExecute(final Object result) {
        final String ringerModeLabel = (String) result;
        super.onPostExecute(ringerModeLabel);
        final Context context = contextRef.get();
        if (ringerModeLabel != null && context != null) {
            if (PrefsUtil.getBoolean(context, context.getString(R.string.code_pref_notify_all), false)) {
                PrefsUtil.showNotification(context, ringerModeLabel);
            }
            // A new instance is created only to get its simple class name for comparison with
            // AppState.currentScreen.
            MainActivity mainActivity = new MainActivity();
            String name = AppState.currentScreen;
            if (name != null && name.equals(mainActivity.getClass().getSimpleName())) {
                Activity activity = mainActivityHolder.activity;
                if (activity != null) {
                    ((ListenerActivity) activity).logMessage(ringerModeLabel);
                }
            }
            RingerModeActivity ringerModeActivity = new RingerModeActivity();
            name = AppState.currentScreen;
            if (name != null && name.equals(ringerModeActivity.getClass().getSimpleName())) {
                Activity activity = activityHolder.activity;
                if (activity != null) {
                    ((OnDoneListener) activity).onDone();
                }
            }
        }
    }
}
