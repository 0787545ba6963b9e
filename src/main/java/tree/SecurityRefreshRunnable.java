/*
 * Runnable that refreshes the SecurityActivity's device admin checkbox, letting the update run
 * wherever a Runnable is accepted.
 */
package tree;

import au.com.lorsaro.droidsetfree.SecurityActivity;

public class SecurityRefreshRunnable implements Runnable {
    public final SecurityActivity activity;

    public SecurityRefreshRunnable(final SecurityActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        SecurityActivity.updateDeviceAdminCheckBoxOf(activity);
    }
}
