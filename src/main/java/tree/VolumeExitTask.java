package tree;

import au.com.lorsaro.droidsetfree.VolumeActivity;

public class VolumeExitTask implements Runnable {
    public final VolumeActivity activity;

    public VolumeExitTask(VolumeActivity activityParam) {

        activity = activityParam;
    }

    @Override
    public void run() {

        // These steps run in this order before the screen closes: message, revert, then reset.
        VolumeActivity.saveVolumeChanged(activity, false);
        VolumeActivity.revertChangedVolumes(activity);
        VolumeActivity.accessClearSavedVolumes(activity);
        activity.finish();
    }
}
