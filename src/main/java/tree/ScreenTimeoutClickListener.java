/*
 * Routes clicks on the screen timeout screen to static helpers on the activity given to the
 * constructor, matching the view by identity: cancel requests exit, help opens this screen's help
 * page, and OK applies the timeout.
 */
package tree;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

import au.com.lorsaro.droidsetfree.R;
import au.com.lorsaro.droidsetfree.ScreenTimeoutActivity;

/**
 * Handles button clicks on the screen timeout screen.
 *
 */
public class ScreenTimeoutClickListener implements View.OnClickListener {

    /**
     * The activity.
     */
    public final ScreenTimeoutActivity activity;

    /**
     * The class constructor.
     */
    public ScreenTimeoutClickListener(final ScreenTimeoutActivity screenTimeoutActivity) {
        activity = screenTimeoutActivity;
    }

    /**
     * Handles the button clicks.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onClick(final View view) {
        if (view == ScreenTimeoutActivity.getCancelButton(activity)) {
            ScreenTimeoutActivity.requestExit(activity);
        } else if (view == ScreenTimeoutActivity.getHelpButton(activity)) {
            HelpLinkMovementMethod.openHelpLink(ScreenTimeoutActivity.getContext(activity),
                    ScreenTimeoutActivity.getContext(activity).getString(R.string.html_site_screen_timeout));
        } else if (view == ScreenTimeoutActivity.getOkButton(activity)) {
            // Above API 22, requestWriteSettings returns true when the app may already write
            // system settings. Otherwise it opens the permission screen and returns false, so
            // nothing is applied and the user must press OK again after granting.
            if (ApiLevel.isAboveApi22()) {
                if (SettingsIntents.requestWriteSettings(ScreenTimeoutActivity.getContext(activity))) {
                    ScreenTimeoutActivity.applyTimeout(activity);
                }
            } else {
                // Older levels apply the timeout with no permission check.
                ScreenTimeoutActivity.applyTimeout(activity);
            }
        }
    }
}
