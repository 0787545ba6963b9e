/*
 * Resets the CallActivity's selections and then finishes it, so the cleared state is applied
 * before the activity closes.
 */
package tree;

import au.com.lorsaro.droidsetfree.CallActivity;

@SuppressWarnings("WeakerAccess")
public class FinishCallRunnable implements Runnable {
    public final CallActivity activity;

    public FinishCallRunnable(final CallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        CallActivity.resetSelectionsFor(activity);
        activity.finish();
    }
}
