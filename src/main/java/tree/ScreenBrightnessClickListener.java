package tree;

import android.annotation.TargetApi;
import android.view.View;

import au.com.lorsaro.droidsetfree.R;
import au.com.lorsaro.droidsetfree.ScreenBrightnessActivity;

/**
 * Handles click events for the screen brightness activity.
 */
public class ScreenBrightnessClickListener implements View.OnClickListener {

    public final ScreenBrightnessActivity activity;

    public ScreenBrightnessClickListener(ScreenBrightnessActivity activity) {
        this.activity = activity;
    }

    @TargetApi(23)
	@Override
    public void onClick(View v) {
        // Views are matched by identity with the instances the activity hands out, so the getters
        // must return the same objects each time.
        if (v == ScreenBrightnessActivity.getAutoBrightnessCheckBox(activity)) {
            AppState.autoBrightnessChecked = ScreenBrightnessActivity.getAutoBrightnessCheckBox(activity).isChecked();
            // Uses the current system setting, not the checkbox, so the checkbox state alone does
            // not make it active.
            AppState.autoBrightnessActive = AppState.autoBrightnessAvailable && ScreenBrightnessActivity.isAutoBrightnessEnabled(activity);
            boolean isChecked = ScreenBrightnessActivity.getAutoBrightnessCheckBox(activity).isChecked();
            // While checked use a fixed brightness of 50/255
            float screenBrightness = isChecked ? (float)(50d / 255d) : ScreenSettings.getBrightness(ScreenBrightnessActivity.getActivityContext(activity));
            // 50 / 255 is about 0.196 as a window brightness fraction.
            ScreenBrightnessActivity.setScreenBrightness(activity, screenBrightness);
            ScreenBrightnessActivity.setAutoBrightness(activity, ScreenBrightnessActivity.isAutoBrightnessEnabled(activity));
        }
        else if (v == ScreenBrightnessActivity.getCancelButton(activity)) {
            ScreenBrightnessActivity.cancel(activity);
        }
        else if (v == ScreenBrightnessActivity.getHelpButton(activity)) {
            HelpLinkMovementMethod.openHelpLink(ScreenBrightnessActivity.getActivityContext(activity), ScreenBrightnessActivity.getActivityContext(activity).getString(R.string.html_site_screen_brightness));
        }
        else if (v == ScreenBrightnessActivity.getApplyButton(activity)) {
            // From API 23 settings are applied only when requestWriteSettings returns true;
            // otherwise this click applies nothing.
            if (ApiLevel.isAboveApi22()) {
                if (SettingsIntents.requestWriteSettings(ScreenBrightnessActivity.getActivityContext(activity))) {
                    ScreenBrightnessActivity.applySettings(activity);
                }
            }
            else {
                ScreenBrightnessActivity.applySettings(activity);
            }
        }
    }
}
