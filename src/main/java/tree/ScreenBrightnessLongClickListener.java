/*
 * Handles long clicks on the brightness screen. A long press on the logo view opens the system
 * display settings. Every long click is reported as consumed, including those on other views.
 */
package tree;

import android.view.View;

import au.com.lorsaro.droidsetfree.ScreenBrightnessActivity;

public class ScreenBrightnessLongClickListener implements View.OnLongClickListener {
    public final ScreenBrightnessActivity activity;

    public ScreenBrightnessLongClickListener(ScreenBrightnessActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        if (v == ScreenBrightnessActivity.getLogoView(activity)) {
            SettingsIntents.openDisplaySettings(ScreenBrightnessActivity.getContext(activity));
        }

        // Returning true consumes the event, so no ordinary click follows the long press.
        return true;
    }
}
