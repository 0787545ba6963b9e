/*
 * Undoes a pending security change: refreshes the device admin checkbox when it is the pending
 * one, then returns the last-changed spinner to position 0.
 */
package tree;

import au.com.lorsaro.droidsetfree.SecurityActivity;

public class ResetSpinnersRunnable implements Runnable {
    public final SecurityActivity activity;

    public ResetSpinnersRunnable(final SecurityActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Identity comparison; only the device admin checkbox triggers a refresh.
        if (SecurityActivity.getPendingCheckBox(activity) == SecurityActivity.getDeviceAdminCheckBox(activity)) {
            SecurityActivity.updateDeviceAdminCheckBoxOf(activity);
        }
        // The lock-state spinner is the one SecuritySpinnerListener last recorded; this else-if
        // chain, matched by identity, resets at most one spinner, and none if it matches no
        // spinner.
        if (SecurityActivity.getLockStateSpinner(activity) == SecurityActivity.getLockSpinner(activity)) {
            SecurityActivity.getLockSpinner(activity).setSelection(0);
        } else if (SecurityActivity.getLockStateSpinner(activity) == SecurityActivity.getUnlockSpinner(activity)) {
            SecurityActivity.getUnlockSpinner(activity).setSelection(0);
        } else if (SecurityActivity.getLockStateSpinner(activity) == SecurityActivity.getUnlockCounterSpinner(activity)) {
            SecurityActivity.getUnlockCounterSpinner(activity).setSelection(0);
        } else if (SecurityActivity.getLockStateSpinner(activity) == SecurityActivity.getUnlockActionSpinner(activity)) {
            SecurityActivity.getUnlockActionSpinner(activity).setSelection(0);
        }
    }
}
