package tree;

import android.view.View;

import au.com.lorsaro.droidsetfree.ScreenTimeoutActivity;

/**
 * Handles button long clicks on the screen timeout screen.
 *
 */
public class ScreenTimeoutLongClickListener implements View.OnLongClickListener {

    /**
     * The activity.
     */
    public final ScreenTimeoutActivity activity;

    /**
     * The class constructor.
     */
    public ScreenTimeoutLongClickListener(final ScreenTimeoutActivity screenTimeoutActivity) {
        activity = screenTimeoutActivity;
    }

    /**
     * Handles the long click events.
     *
     * @param view The parent view.
     * @return The return code.
     */
    @Override
    public boolean onLongClick(final View view) {
        // Only a long press on the logo opens the system display settings.
        if (view == ScreenTimeoutActivity.getLogoView(activity)) {
            SettingsIntents.openDisplaySettings(ScreenTimeoutActivity.getContext(activity));
        }

        // This always returns true, so every long click is consumed and no normal click follows
        // it.
        return true;
    }
}
