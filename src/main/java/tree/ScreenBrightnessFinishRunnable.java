/*
 * Resets the brightness activity's state through its static accessor and then finishes that
 * activity, in that order.
 */
package tree;

import au.com.lorsaro.droidsetfree.ScreenBrightnessActivity;

public class ScreenBrightnessFinishRunnable implements Runnable {
    public final ScreenBrightnessActivity activity;

    public ScreenBrightnessFinishRunnable(ScreenBrightnessActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ScreenBrightnessActivity.accessResetBrightnessState(activity);
        activity.finish();
    }
}
