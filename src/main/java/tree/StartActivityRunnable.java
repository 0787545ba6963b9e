/*
 * Starts the intent from DeviceAdmin.createAddAdminIntent for a result; the outcome returns to
 * SecurityActivity's onActivityResult with request code 2405.
 */
package tree;

import android.content.Intent;

import au.com.lorsaro.droidsetfree.SecurityActivity;

public class StartActivityRunnable implements Runnable {
    public final SecurityActivity activity;

    public StartActivityRunnable(final SecurityActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final Intent intent = DeviceAdmin.createAddAdminIntent(SecurityActivity.getContext(activity));
        activity.startActivityForResult(intent, 2405);
    }
}
