/*
 * Handles the volume screen's six sliders. While the user drags, the chosen level for the matching
 * stream is stored in AppState. When the drag ends, the level is applied, or above API 22 without
 * settings access the slider is reset to the system's current level. After each drag, OK is
 * enabled only while unsaved changes remain, and sliders are matched to streams by identity
 * against the activity's getters.
 */
package tree;

import android.widget.SeekBar;

import au.com.lorsaro.droidsetfree.VolumeActivity;

public class VolumeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final VolumeActivity activity;

    public VolumeSeekBarListener(VolumeActivity activityParam) {

        activity = activityParam;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Set on every progress change, so a programmatic change clears it.
        AppState.userDragging = fromUser;

        // Only user changes are stored. The setProgress calls in onStopTrackingTouch arrive here
        // with fromUser false and leave the stored values alone.
        if (fromUser) {

            // A slider that matches none of the six is ignored.
            if (seekBar == VolumeActivity.getAlarmSeekBar(activity)) {

                AppState.selectedAlarmVolume = progress;

            } else if (seekBar == VolumeActivity.getMediaSeekBar(activity)) {

                AppState.selectedMediaVolume = progress;

            } else if (seekBar == VolumeActivity.getNotificationSeekBar(activity)) {

                AppState.selectedNotificationVolume = progress;

            } else if (seekBar == VolumeActivity.getRingtoneSeekBar(activity)) {

                AppState.selectedRingtoneVolume = progress;

            } else if (seekBar == VolumeActivity.getSystemSeekBar(activity)) {

                AppState.selectedSystemVolume = progress;

            } else if (seekBar == VolumeActivity.getVoiceSeekBar(activity)) {

                AppState.selectedVoiceVolume = progress;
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
        // Above 22 it is applied only while PrefsUtil.hasSettingsAccess is true. Otherwise the stored
        // progress and the slider are reset to the current system volume, which undoes the drag.
        if (seekBar == VolumeActivity.getAlarmSeekBar(activity)) {

            // The API check comes first, so PrefsUtil.hasSettingsAccess is called only above API
            // 22.
            if (ApiLevel.isAboveApi22()) {

                if (PrefsUtil.hasSettingsAccess(VolumeActivity.getContext(activity))) {

                    VolumeActivity.accessApplyAlarmVolume(activity);

                } else {

                    // Reads the alarm stream's current level so the stored choice matches the
                    // device again.
                    AppState.selectedAlarmVolume = VolumeUtils.getAlarmVolume(
                            VolumeActivity.getContext(activity));

                    // Moving the slider back calls onProgressChanged with fromUser false, which
                    // clears AppState.userDragging.
                    seekBar.setProgress(AppState.selectedAlarmVolume);
                }

            } else {

                // On API 22 and below no access check is made, and the level is applied directly.
                VolumeActivity.accessApplyAlarmVolume(activity);
            }

        } else if (seekBar == VolumeActivity.getMediaSeekBar(activity)) {

            if (ApiLevel.isAboveApi22()) {

                if (PrefsUtil.hasSettingsAccess(VolumeActivity.getContext(activity))) {

                    VolumeActivity.accessApplyMediaVolume(activity);

                } else {

                    // The media slider is reset from the music stream level.
                    AppState.selectedMediaVolume = VolumeUtils.getMusicVolume(
                            VolumeActivity.getContext(activity));

                    seekBar.setProgress(AppState.selectedMediaVolume);
                }

            } else {

                VolumeActivity.accessApplyMediaVolume(activity);
            }

        } else if (seekBar == VolumeActivity.getNotificationSeekBar(activity)) {

            if (ApiLevel.isAboveApi22()) {

                if (PrefsUtil.hasSettingsAccess(VolumeActivity.getContext(activity))) {

                    VolumeActivity.accessApplyNotificationVolume(activity);

                } else {

                    // The notification slider is reset from the notification stream level.
                    AppState.selectedNotificationVolume = VolumeUtils.getNotificationVolume(
                            VolumeActivity.getContext(activity));

                    seekBar.setProgress(AppState.selectedNotificationVolume);
                }

            }  else {

                VolumeActivity.accessApplyNotificationVolume(activity);
            }

        } else if (seekBar == VolumeActivity.getRingtoneSeekBar(activity)) {

            if (ApiLevel.isAboveApi22()) {

                if (PrefsUtil.hasSettingsAccess(VolumeActivity.getContext(activity))) {

                    VolumeActivity.accessApplyRingtoneVolume(activity);

                } else {

                    // The ringtone slider is reset from the ring stream level.
                    AppState.selectedRingtoneVolume = VolumeUtils.getRingVolume(
                            VolumeActivity.getContext(activity));

                    seekBar.setProgress(AppState.selectedRingtoneVolume);
                }

            } else {

                VolumeActivity.accessApplyRingtoneVolume(activity);
            }

        } else if (seekBar == VolumeActivity.getSystemSeekBar(activity)) {

            if (ApiLevel.isAboveApi22()) {

                if (PrefsUtil.hasSettingsAccess(VolumeActivity.getContext(activity))) {

                    VolumeActivity.accessApplySystemVolume(activity);

                } else {

                    // The system slider is reset from the system stream level.
                    AppState.selectedSystemVolume = VolumeUtils.getSystemVolume(
                            VolumeActivity.getContext(activity));

                    seekBar.setProgress(AppState.selectedSystemVolume);
                }

            } else {

                VolumeActivity.accessApplySystemVolume(activity);
            }

        } else if (seekBar == VolumeActivity.getVoiceSeekBar(activity)) {

            if (ApiLevel.isAboveApi22()) {

                if (PrefsUtil.hasSettingsAccess(VolumeActivity.getContext(activity))) {

                    VolumeActivity.accessApplyVoiceVolume(activity);

                } else {

                    // The voice slider is reset from the voice stream level.
                    AppState.selectedVoiceVolume = VolumeUtils.getVoiceVolume(
                            VolumeActivity.getContext(activity));

                    seekBar.setProgress(AppState.selectedVoiceVolume);
                }

            } else {

                VolumeActivity.accessApplyVoiceVolume(activity);
            }
        }

        // Runs after every drag ends, even for an unmatched slider, so OK is enabled exactly when
        // accessHasUnsavedChanges reports unsaved changes.
        VolumeActivity.accessSetOkEnabled(activity, VolumeActivity.accessHasUnsavedChanges(activity));
    }
}
