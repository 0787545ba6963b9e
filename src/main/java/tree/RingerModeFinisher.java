package tree;

import au.com.lorsaro.droidsetfree.RingerModeActivity;

public class RingerModeFinisher implements Runnable {

    public final RingerModeActivity activity;

    /**
     * Runnable that clears the pending choice of the activity before it finishes.
     */
    public RingerModeFinisher(final RingerModeActivity act) {
        activity = act;
    }

    @Override
    public void run() {
        RingerModeActivity.accessResetSelection(activity);
        activity.finish();
    }
}
