/*
 * Routes each click by comparing the clicked view, by identity, with the views VolumeActivity
 * exposes through static accessors. A view that matches none is ignored. Most branches delegate
 * back to the activity, so this class holds no state beyond its activity reference.
 */
package tree;

import android.media.AudioManager;
import android.media.RingtoneManager;
import android.view.View;

import au.com.lorsaro.droidsetfree.R;
import au.com.lorsaro.droidsetfree.VolumeActivity;

/**
 * Click listener for the volume screen: OK, Cancel, Help, the three sound pickers and the
 * play-sound box.
 */
public class ButtonClickListener implements View.OnClickListener {
    /**
     * Kept for the life of the listener; every branch reads its views and state from it.
     */
    public final VolumeActivity activity;

    public ButtonClickListener(VolumeActivity activityParam) {

        activity = activityParam;
    }

    @Override
    public void onClick(View v) {

        if (v == VolumeActivity.getOkButton(activity)) {

            // The levels stay as set. Each changed stream is reported to Main, then the screen
            // closes with fresh baselines for the next visit.
            VolumeActivity.accessApplySavedVolumes(activity);
            // The six calls run in this order, so the messages list alarm, media, notification,
            // ring, system and voice in that order.
            report(AudioManager.STREAM_ALARM, AppState.originalAlarmVolume, AppState.selectedAlarmVolume);
            report(AudioManager.STREAM_MUSIC, AppState.originalMediaVolume, AppState.selectedMediaVolume);
            report(AudioManager.STREAM_NOTIFICATION, AppState.originalNotificationVolume, AppState.selectedNotificationVolume);
            report(AudioManager.STREAM_RING, AppState.originalRingtoneVolume, AppState.selectedRingtoneVolume);
            report(AudioManager.STREAM_SYSTEM, AppState.originalSystemVolume, AppState.selectedSystemVolume);
            report(AudioManager.STREAM_VOICE_CALL, AppState.originalVoiceVolume, AppState.selectedVoiceVolume);
            VolumeActivity.accessClearSavedVolumes(activity);
            activity.finish();
            // An empty buffer, for example when no stream changed and nothing else was appended,
            // means the main screen is not opened.
            StringBuffer buffer = VolumeActivity.getMessageBuffer(activity);
            if (buffer.length() > 0) {
                VolumeActivity.accessOpenMainWithMessage(activity, buffer.toString());
            }

        } else if (v == VolumeActivity.getCancelButton(activity)) {

            VolumeActivity.accessFinishOrConfirmDiscard(activity);

        } else if (v == VolumeActivity.getHelpButton(activity)) {

            HelpLinkMovementMethod.openHelpLink(VolumeActivity.getContext(activity),
                    activity.getString(R.string.html_site_volume));

        } else if (v == VolumeActivity.getAlarmPickIcon(activity)) {

            // The value setRingtoneType returns for the given type is what the picker launch
            // receives.
            VolumeActivity.accessLaunchRingtonePicker(activity,
                    VolumeActivity.setRingtoneType(activity, RingtoneManager.TYPE_ALARM));

        } else if (v == VolumeActivity.getNotificationPickIcon(activity)) {

            VolumeActivity.accessLaunchRingtonePicker(activity,
                    VolumeActivity.setRingtoneType(activity, RingtoneManager.TYPE_NOTIFICATION));

        } else if (v == VolumeActivity.getRingtonePickIcon(activity)) {

            VolumeActivity.accessLaunchRingtonePicker(activity,
                    VolumeActivity.setRingtoneType(activity, RingtoneManager.TYPE_RINGTONE));

        } else if (v == VolumeActivity.getPlaySoundCheckBox(activity)) {

            // The box's checked state at click time, after it has toggled, decides which message
            // is shown.
            VolumeActivity.showPlaySoundMessage(activity, VolumeActivity.getPlaySoundCheckBox(activity).isChecked());
        }
    }

    /**
     * Adds "new level. previous level" to the screen's messages when the stream was changed here.
     */
    public void report(int stream, int original, int selected) {

        // A stream is skipped when either level is -1 or the two levels are equal. For example,
        // original 5 and selected 8 append the state label for 8, then ". ", then the level label
        // for 5.
        if (original != -1 && selected != -1 && original != selected) {
            String label = VolumeUtils.getVolumeStateLabel(activity, stream, selected, true);
            activity.appendMessage(TextHelper.concatBuilder(label, ". ")
                    .append(VolumeUtils.getVolumeLevelLabel(activity, original)).toString());
        }
    }
}
