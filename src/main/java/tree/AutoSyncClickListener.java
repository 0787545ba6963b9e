/*
 * Routes clicks on the autosync screen to static helpers on the activity given to the constructor.
 * The clicked view is matched by identity against the cancel, help and OK buttons, and any other
 * view is ignored.
 */
package tree;

import android.view.View;

import au.com.lorsaro.droidsetfree.AutoSyncActivity;
import au.com.lorsaro.droidsetfree.R;

/**
 * Handles button clicks on the autosync screen.
 *
 */
public class AutoSyncClickListener implements View.OnClickListener {

    /**
     * The activity.
     */
    public final AutoSyncActivity activity;

    /**
     * The class constructor.
     */
    public AutoSyncClickListener(final AutoSyncActivity autoSyncActivity) {
        activity = autoSyncActivity;
    }

    /**
     * Handles the button clicks.
     */
    @Override
    public void onClick(final View view) {
        if (view == AutoSyncActivity.getCancelButton(activity)) {
            AutoSyncActivity.invokeConfirmDiscard(activity);
        } else if (view == AutoSyncActivity.getHelpButton(activity)) {
            HelpLinkMovementMethod.openHelpLink(AutoSyncActivity.getContext(activity),
                    AutoSyncActivity.getContext(activity).getString(R.string.html_site_auto_sync));
        } else if (view == AutoSyncActivity.getOkButton(activity)) {
            // The choice is saved before the main screen and the sync task are started. It is
            // reset only after that, just before this activity finishes.
            AutoSyncActivity.saveSelection(activity);
            AutoSyncActivity.invokeLaunchMain(activity);
            AutoSyncActivity.startSyncTask(activity);
            AutoSyncActivity.resetSyncSelection(activity);
            activity.finish();
        }
    }
}
