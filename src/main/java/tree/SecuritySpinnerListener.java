/*
 * Handles selections on the four security spinners, told apart by identity. Each selection stores
 * the chosen code, may prompt to activate device admin, records the new index and marks that
 * spinner as the lock-state spinner, which ResetSpinnersRunnable later resets to position 0. Only
 * the lock and unlock spinners also update their rows and refresh the lock settings.
 */
package tree;

import android.view.View;
import android.widget.AdapterView;

import au.com.lorsaro.droidsetfree.SecurityActivity;

public class SecuritySpinnerListener implements AdapterView.OnItemSelectedListener {
    public final SecurityActivity activity;

    public SecuritySpinnerListener(final SecurityActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(final AdapterView<?> adapter, final View view, final int position, final long id) {
        if (adapter == SecurityActivity.getLockSpinner(activity)) {
            SecurityActivity.setLockScreenCode(activity, position);
            SecurityActivity.updateLockRows(activity, position);
            // The admin dialog appears only when a previous index is recorded (not -1), the choice
            // has changed, the new position is 1 to 3 and admin is inactive; e.g. going from 0 to
            // 2 without admin prompts, while going from 0 to 4 does not.
            if (SecurityActivity.getLockScreenIndex(activity) != -1 && SecurityActivity.getLockScreenIndex(activity) != position && position > 0 && position < 4 && !DeviceAdmin.isAdminActive(SecurityActivity.getContext(activity))) {
                SecurityActivity.showActivateAdminDialogOf(activity);
            }
            // Recorded after the check, so the check above compares against the previous
            // selection.
            SecurityActivity.setLockScreenIndex(activity, position);
            SecurityActivity.setLockStateSpinner(activity, SecurityActivity.getLockSpinner(activity));
            SecurityActivity.refreshLockSettingsOf(activity);
        } else if (adapter == SecurityActivity.getUnlockSpinner(activity)) {
            SecurityActivity.setUnlockScreenCode(activity, position);
            SecurityActivity.updateUnlockRows(activity, position);
            if (SecurityActivity.getFailAttemptIndex(activity) != -1 && SecurityActivity.getFailAttemptIndex(activity) != position && position > 0 && position < 4 && !DeviceAdmin.isAdminActive(SecurityActivity.getContext(activity))) {
                SecurityActivity.showActivateAdminDialogOf(activity);
            }
            SecurityActivity.setFailAttemptIndex(activity, position);
            SecurityActivity.setLockStateSpinner(activity, SecurityActivity.getUnlockSpinner(activity));
            SecurityActivity.refreshLockSettingsOf(activity);
        } else if (adapter == SecurityActivity.getUnlockCounterSpinner(activity)) {
            SecurityActivity.setUnlockTryCode(activity, position);
            // The counter spinner compares against and stores the fail action index, using the
            // same 1 to 3 rule.
            if (SecurityActivity.getFailActionIndex(activity) != -1 && SecurityActivity.getFailActionIndex(activity) != position && position > 0 && position < 4 && !DeviceAdmin.isAdminActive(SecurityActivity.getContext(activity))) {
                SecurityActivity.showActivateAdminDialogOf(activity);
            }
            SecurityActivity.setFailActionIndex(activity, position);
            SecurityActivity.setLockStateSpinner(activity, SecurityActivity.getUnlockCounterSpinner(activity));
        } else if (adapter == SecurityActivity.getUnlockActionSpinner(activity)) {
            SecurityActivity.setUnlockActionCode(activity, position);
            // The action spinner compares against and stores the unlock try index under the same
            // rule.
            if (SecurityActivity.getUnlockTryIndex(activity) != -1 && SecurityActivity.getUnlockTryIndex(activity) != position && position > 0 && position < 4 && !DeviceAdmin.isAdminActive(SecurityActivity.getContext(activity))) {
                SecurityActivity.showActivateAdminDialogOf(activity);
            }
            SecurityActivity.setUnlockTryIndex(activity, position);
            SecurityActivity.setLockStateSpinner(activity, SecurityActivity.getUnlockActionSpinner(activity));
        }
    }

    /**
     * An empty selection needs no handling, and stored indexes stay as they were.
     */
    @Override
    public void onNothingSelected(final AdapterView<?> adapterView) {

    }

}
