/*
 * Builds a volume message off the main thread and delivers it on the main thread. doInBackground
 * takes the label for the given mode and stream. For the one level slot whose number matches the
 * mode and whose value is not -1, it clears that slot's pending value in AppState and appends the
 * volume level label. onPostExecute shows each message as a notification when the notify-all
 * preference is set and logs it on the main screen when that screen is current. Then, whether or
 * not a message was built, it calls onDone on the volume screen if that screen is current.
 */
package tree;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import au.com.lorsaro.droidsetfree.MainActivity;
import au.com.lorsaro.droidsetfree.R;
import au.com.lorsaro.droidsetfree.VolumeActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Notifies an activity of a completed volume change.
 */
public class VolumeNotifyTask extends AsyncTask {
    public final WeakReference<Context> contextRef;
    public final MainActivityHolder mainActivityHolder = MainActivityHolder.getInstance();
    public final ActivityHolder activityHolder = ActivityHolder.getInstance();
    /**
     * A value of -1 in mode or streamType means there is nothing to report; the level fields below
     * use -1 for an unset level.
     */
    public int mode;
    public int streamType;
    public int mode4Value;
    public int mode3Value;
    public int mode5Value;
    public int mode2Value;
    public int mode1Value;
    public int mode0Value;

    /**
     * The level values come in the order 4, 3, 5, 2, 1, 0, so callers must pass them in that
     * order.
     */
    public VolumeNotifyTask(final Context context, final int mode, final int streamType, final int mode4Value, final int mode3Value, final int mode5Value, final int mode2Value, final int mode1Value, final int mode0Value) {
        this.contextRef = new WeakReference<>(context);
        this.mode = mode;
        this.streamType = streamType;
        this.mode4Value = mode4Value;
        this.mode3Value = mode3Value;
        this.mode5Value = mode5Value;
        this.mode2Value = mode2Value;
        this.mode1Value = mode1Value;
        this.mode0Value = mode0Value;
    }

    @Override
    public Object doInBackground(final Object[] params) {
        final ArrayList<String> messages = new ArrayList<>();
        final Context context = contextRef.get();
        // The context must still be reachable and both mode and streamType must be set; otherwise
        // an empty list is returned.
        if (context != null && (this.mode != -1 && this.streamType != -1)) {
            final String modeDesc = VolumeUtils.getVolumeStateLabel(context, this.mode, this.streamType, AppState.ringtoneStream);
            if (modeDesc != null) {
                // The checks run in the order 4, 3, 5, 2, 1, 0, but only the branch equal to mode
                // can match, so at most one message is added. Example: mode 3 with mode3Value 7
                // clears pendingMode3 and adds the state label, then ". ", then the level label
                // for 7.
                if (this.mode4Value != -1 && this.mode == 4) {
                    AppState.pendingMode4 = -1;
                    messages.add(TextHelper.concatBuilder(modeDesc, ". ").append(VolumeUtils.getVolumeLevelLabel(context, this.mode4Value)).toString());
                } else if (this.mode3Value != -1 && this.mode == 3) {
                    AppState.pendingMode3 = -1;
                    messages.add(TextHelper.concatBuilder(modeDesc, ". ").append(VolumeUtils.getVolumeLevelLabel(context, this.mode3Value)).toString());
                } else if (this.mode5Value != -1 && this.mode == 5) {
                    AppState.pendingMode5 = -1;
                    messages.add(TextHelper.concatBuilder(modeDesc, ". ").append(VolumeUtils.getVolumeLevelLabel(context, this.mode5Value)).toString());
                } else if (this.mode2Value != -1 && this.mode == 2) {
                    AppState.pendingMode2 = -1;
                    messages.add(TextHelper.concatBuilder(modeDesc, ". ").append(VolumeUtils.getVolumeLevelLabel(context, this.mode2Value)).toString());
                } else if (this.mode1Value != -1 && this.mode == 1) {
                    AppState.pendingMode1 = -1;
                    messages.add(TextHelper.concatBuilder(modeDesc, ". ").append(VolumeUtils.getVolumeLevelLabel(context, this.mode1Value)).toString());
                } else if (this.mode0Value != -1 && this.mode == 0) {
                    AppState.pendingMode0 = -1;
                    messages.add(TextHelper.concatBuilder(modeDesc, ". ").append(VolumeUtils.getVolumeLevelLabel(context, this.mode0Value)).toString());
                }
            }
        }
        return messages;
    }

    @Override
    public void onPostExecute(final Object result) {
        // doInBackground always returns a list, but it is empty when no branch matched.
        final ArrayList<String> messages = (ArrayList<String>) result;
        super.onPostExecute(messages);
        final Context context = contextRef.get();
        if (messages != null && !messages.isEmpty() && context != null) {
            for (final String msg : messages) {
                if (PrefsUtil.getBoolean(context, context.getString(R.string.code_pref_notify_all), false)) {
                    PrefsUtil.showNotification(context, msg);
                }
                MainActivity mainActivity = new MainActivity();
                String name = AppState.currentScreen;
                if (name != null && name.equals(mainActivity.getClass().getSimpleName())) {
                    Activity activity = mainActivityHolder.activity;
                    if (activity != null) {
                        ((ListenerActivity) activity).logMessage(msg);
                    }
                }
            }
            // Clean-up.
            messages.clear();
        }
        // This runs outside the message check, so the volume screen gets onDone even when no
        // message was built.
        final VolumeActivity volumeActivity = new VolumeActivity();
        final String name = AppState.currentScreen;
        if (name != null && name.equals(volumeActivity.getClass().getSimpleName())) {
            Activity activity = activityHolder.activity;
            if (activity != null) {
                ((OnDoneListener) activity).onDone();
            }
        }
    }
}
