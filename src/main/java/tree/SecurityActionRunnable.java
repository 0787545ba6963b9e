/*
 * Runnable that calls DeviceAdmin.removeDeviceAdmin with the SecurityActivity's context, so the
 * removal can be handed to code that takes a Runnable.
 */
package tree;

import au.com.lorsaro.droidsetfree.SecurityActivity;

@SuppressWarnings({"WeakerAccess", "unused"})
public class SecurityActionRunnable implements Runnable {
    public final SecurityActivity activity;

    public SecurityActionRunnable(final SecurityActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        DeviceAdmin.removeDeviceAdmin(SecurityActivity.getContext(activity));
    }
}
