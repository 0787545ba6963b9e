/*
 * Runnable that resets the screen timeout through the activity and then finishes it, so the reset
 * happens before the activity closes.
 */
package tree;

import au.com.lorsaro.droidsetfree.ScreenTimeoutActivity;

/** Finishes the current activity. */
public class FinishActivityTask implements Runnable {
    public final ScreenTimeoutActivity activity;

    public FinishActivityTask(final ScreenTimeoutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ScreenTimeoutActivity.resetTimeout(activity);
        activity.finish();
    }
}
