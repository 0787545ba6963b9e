package tree;

import android.widget.SeekBar;

import au.com.lorsaro.droidsetfree.VolumeActivity;

/**
 * Tracks six volume sliders in AppState while they are dragged. On release it either applies the
 * new level or reverts the slider to the system volume.
 */
public class VolumeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final VolumeActivity activity;

    public VolumeSeekBarListener(VolumeActivity activityParam) {

        activity = activityParam;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Reflects the latest change only. It is true during a user drag and false after a
        // programmatic setProgress, such as the revert below.
        AppState.userDragging = fromUser;

        // Only user changes are recorded. Programmatic progress updates leave the stored values
        // untouched.
        if (fromUser) {

            if (seekBar == VolumeActivity.getAlarmSeekBar(activity)) {

                AppState.alarmProgress = progress;

            } else if (seekBar == VolumeActivity.getMediaSeekBar(activity)) {

                AppState.mediaProgress = progress;

            } else if (seekBar == VolumeActivity.getNotificationSeekBar(activity)) {

                AppState.notificationProgress = progress;

            } else if (seekBar == VolumeActivity.getRingtoneSeekBar(activity)) {

                AppState.ringtoneProgress = progress;

            } else if (seekBar == VolumeActivity.getSystemSeekBar(activity)) {

                AppState.systemProgress = progress;

            } else if (seekBar == VolumeActivity.getVoiceSeekBar(activity)) {

                AppState.voiceProgress = progress;
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // nothing here yet
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        // Every branch follows one rule. On API 22 and below the dragged level is always applied.
        // Above 22 it is applied only while PrefsUtil.isVolumeLocked is true. Otherwise the stored
        // progress and the slider are reset to the current system volume, which undoes the drag.
        if (seekBar == VolumeActivity.getAlarmSeekBar(activity)) {

            if (ApiLevel.isAboveApi22()) {

                if (PrefsUtil.isVolumeLocked(VolumeActivity.getContext(activity))) {

                    VolumeActivity.applyAlarmVolume(activity);

                } else {

                    AppState.alarmProgress = VolumeUtils.getAlarmVolume(
                            VolumeActivity.getContext(activity));

                    // Calling setProgress here fires onProgressChanged with fromUser false. That
                    // call does not overwrite the value just read, and it clears userDragging.
                    seekBar.setProgress(AppState.alarmProgress);
                }

            } else {

                VolumeActivity.applyAlarmVolume(activity);
            }

        } else if (seekBar == VolumeActivity.getMediaSeekBar(activity)) {

            if (ApiLevel.isAboveApi22()) {

                if (PrefsUtil.isVolumeLocked(VolumeActivity.getContext(activity))) {

                    VolumeActivity.applyMediaVolume(activity);

                } else {

                    AppState.mediaProgress = VolumeUtils.getMusicVolume(
                            VolumeActivity.getContext(activity));

                    seekBar.setProgress(AppState.mediaProgress);
                }

            } else {

                VolumeActivity.applyMediaVolume(activity);
            }

        } else if (seekBar == VolumeActivity.getNotificationSeekBar(activity)) {

            if (ApiLevel.isAboveApi22()) {

                if (PrefsUtil.isVolumeLocked(VolumeActivity.getContext(activity))) {

                    VolumeActivity.applyNotificationVolume(activity);

                } else {

                    AppState.notificationProgress = VolumeUtils.getNotificationVolume(
                            VolumeActivity.getContext(activity));

                    seekBar.setProgress(AppState.notificationProgress);
                }

            }  else {

                VolumeActivity.applyNotificationVolume(activity);
            }

        } else if (seekBar == VolumeActivity.getRingtoneSeekBar(activity)) {

            if (ApiLevel.isAboveApi22()) {

                if (PrefsUtil.isVolumeLocked(VolumeActivity.getContext(activity))) {

                    VolumeActivity.applyRingtoneVolume(activity);

                } else {

                    AppState.ringtoneProgress = VolumeUtils.getRingVolume(
                            VolumeActivity.getContext(activity));

                    seekBar.setProgress(AppState.ringtoneProgress);
                }

            } else {

                VolumeActivity.applyRingtoneVolume(activity);
            }

        } else if (seekBar == VolumeActivity.getSystemSeekBar(activity)) {

            if (ApiLevel.isAboveApi22()) {

                if (PrefsUtil.isVolumeLocked(VolumeActivity.getContext(activity))) {

                    VolumeActivity.applySystemVolume(activity);

                } else {

                    AppState.systemProgress = VolumeUtils.getSystemVolume(
                            VolumeActivity.getContext(activity));

                    seekBar.setProgress(AppState.systemProgress);
                }

            } else {

                VolumeActivity.applySystemVolume(activity);
            }

        } else if (seekBar == VolumeActivity.getVoiceSeekBar(activity)) {

            if (ApiLevel.isAboveApi22()) {

                if (PrefsUtil.isVolumeLocked(VolumeActivity.getContext(activity))) {

                    VolumeActivity.applyVoiceVolume(activity);

                } else {

                    AppState.voiceProgress = VolumeUtils.getVoiceVolume(
                            VolumeActivity.getContext(activity));

                    seekBar.setProgress(AppState.voiceProgress);
                }

            } else {

                VolumeActivity.applyVoiceVolume(activity);
            }
        }

        // Runs after every release, even for an unmatched slider. OK stays enabled only while
        // there are unsaved changes.
        VolumeActivity.setOkEnabled(activity, VolumeActivity.hasUnsavedChanges(activity));
    }
}
