package tree;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import au.com.lorsaro.droidsetfree.MainActivity;
import au.com.lorsaro.droidsetfree.R;
import au.com.lorsaro.droidsetfree.VolumeActivity;

import java.lang.ref.WeakReference;

/**
 * Reports the volume level.
 *
 */
public class ReportTask extends AsyncTask<Void, Void, String> {

    /**
     * The calling context.
     */
    public final WeakReference<Context> contextRef;

    /**
     * The report level.
     */
    public int detail;

    /**
     * The volume mode.
     */
    public int mode;

    /**
     * The report type.
     */
    public int reportType;

    /**
     * The reference to the main activity.
     */
    public final MainActivityHolder activityHolder;

    /**
     * The reference to the volume activity.
     */
    public final ActivityHolder volumeHolder;

    /**
     * The class constructor.
     *
     * @param context The calling content.
     * @param type The reporting type.
     * @param systemMode The volume mode.
     * @param level The report level.
     */
    public ReportTask(final Context context, final int type, final int systemMode, final int level) {
        // Both holders are read once, when the task is built.
        activityHolder = MainActivityHolder.getInstance();
        volumeHolder = ActivityHolder.getInstance();

        // The context is held weakly so a finished screen can be collected while the task runs.
        contextRef = new WeakReference<Context>(context);
        reportType = type;
        mode = systemMode;
        detail = level;
    }

    /**
     * Gets the report text that describes the current volume level.
     *
     * @param aVoid Required void input.
     * @return The report text that describes the current volume level.
     */
    @Override
    public String doInBackground(final Void... aVoid) {
        Context context = contextRef.get();
        String volumeText = null;

        if (context != null) {
            // This runs off the UI thread. A null result means no report and no notification.
            volumeText = VolumeUtils.getVolumeStateLabel(context, reportType, mode, AppState.playFlag);

            // A detail of -1 means no level label is added. Otherwise the label follows ". ", as
            // in "text. label".
            if (volumeText != null && detail != -1) {
                volumeText = TextHelper.concatBuilder(volumeText, ". ")
                        .append(VolumeUtils.getVolumeLevelLabel(context, detail)).toString();
            }
        }

        return volumeText;
    }

    /**
     * Invokes a notification and/or updates the activity, if it is active, with the volume level.
     *
     * @param volumeLabel The description of the volume level.
     */
    @Override
    public void onPostExecute(final String volumeLabel) {
        super.onPostExecute(volumeLabel);
        Context context = contextRef.get();

        // Nothing is shown when there is no text or the context has been collected.
        if (volumeLabel != null && context != null) {
            boolean showMessage = PrefsUtil.getBoolean(context, context.getString(R.string.code_pref_notify_all), false);

            // The notification appears only when the notify-all preference is on. It defaults to
            // off.
            if (showMessage) {
                PrefsUtil.showNotification(context, volumeLabel);
            }

            // Updates visible activities with message.
            new VolumeActivity();

            // The volume screen is updated only when it is the recorded visible activity. The held
            // activity must implement OnDoneListener.
            if (AppState.currentScreen != null
                    && AppState.currentScreen.equals(VolumeActivity.class.getSimpleName())) {
                OnDoneListener activity = (OnDoneListener)volumeHolder.activity;

                if (activity != null) {
                    activity.onDone();
                }
            }

            new MainActivity();

            // The main screen shows the label only when it is the recorded visible main activity.
            // The held activity must be a ListenerActivity.
            if (AppState.currentScreen != null
                    && AppState.currentScreen.equals(MainActivity.class.getSimpleName())) {
                Activity activity = activityHolder.activity;

                if (activity != null) {
                    ((ListenerActivity)activity).logMessage(volumeLabel);
                }
            }
        }
    }
}
