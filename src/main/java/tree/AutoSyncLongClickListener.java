package tree;

import android.view.View;

import au.com.lorsaro.droidsetfree.AutoSyncActivity;

/**
 * Handles button long clicks on the autosync screen.
 *
 */
public class AutoSyncLongClickListener implements View.OnLongClickListener {

    /**
     * The activity.
     */
    public final AutoSyncActivity activity;

    /**
     * The class constructor.
     */
    public AutoSyncLongClickListener(final AutoSyncActivity autoSyncActivity) {
        activity = autoSyncActivity;
    }

    /**
     * Handles the long click events.
     *
     * @param view The parent view.
     * @return The return code.
     */
    @Override
    public boolean onLongClick(final View view) {
        // Only a long press on the logo opens the system sync settings.
        if (view == AutoSyncActivity.getLogoView(activity)) {
            SettingsIntents.openSyncSettings(AutoSyncActivity.getContext(activity));
        }

        // This always returns true, so every long click is consumed and no normal click follows
        // it.
        return true;
    }
}
