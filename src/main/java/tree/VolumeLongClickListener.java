/*
 * A long press on the volume screen's logo image opens the system sound settings.
 */
package tree;

import android.view.View;

import au.com.lorsaro.droidsetfree.VolumeActivity;

public class VolumeLongClickListener implements View.OnLongClickListener {
    public final VolumeActivity activity;

    public VolumeLongClickListener(VolumeActivity activityParam) {

        activity = activityParam;
    }

    @Override
    public boolean onLongClick(View v) {

        if (v == VolumeActivity.getLogoImage(activity)) {

            SettingsIntents.openSoundSettings(VolumeActivity.getContext(activity));
        }

        // Returns true for every view, so each long press counts as handled.
        return true;
    }
}
