/*
 * Routes clicks on the brightness screen to the activity by comparing the clicked view with each
 * control fetched from the activity. The auto checkbox updates shared AppState flags, previews a
 * brightness and refreshes the OK button. Cancel prompts to discard or finishes, help opens a help
 * page, and OK applies and finishes, though above API 22 only once the write-settings request
 * returns true.
 */
package tree;

import android.annotation.TargetApi;
import android.os.Build;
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

    @TargetApi(Build.VERSION_CODES.M)
	@Override
    public void onClick(View v) {
        if (v == ScreenBrightnessActivity.getAutoCheckBox(activity)) {
            AppState.currentAuto = ScreenBrightnessActivity.getAutoCheckBox(activity).isChecked();
            // True only when auto brightness is available and the system setting already reports
            // it on, whatever the checkbox now shows.
            AppState.autoBrightnessActive = AppState.autoBrightnessAvailable && ScreenSettings.isAutoBrightness(ScreenBrightnessActivity.getContext(activity));
            boolean isChecked = ScreenBrightnessActivity.getAutoCheckBox(activity).isChecked();
            // While checked use a fixed brightness of 50/255
            float screenBrightness = isChecked ? (float)(50d / 255d) : ScreenSettings.getScreenBrightness(ScreenBrightnessActivity.getContext(activity));
            // Checked previews 50/255, about 0.196; unchecked falls back to the stored system
            // brightness.
            ScreenBrightnessActivity.applyBrightness(activity, screenBrightness);
            // OK stays enabled only while the activity reports unsaved changes.
            ScreenBrightnessActivity.accessSetOkEnabled(activity, ScreenBrightnessActivity.accessHasChanges(activity));
        }
        else if (v == ScreenBrightnessActivity.getCancelButton(activity)) {
            ScreenBrightnessActivity.accessPromptDiscardOrFinish(activity);
        }
        else if (v == ScreenBrightnessActivity.getHelpButton(activity)) {
            HelpLinkMovementMethod.openHelpLink(ScreenBrightnessActivity.getContext(activity), ScreenBrightnessActivity.getContext(activity).getString(R.string.html_site_screen_brightness));
        }
        else if (v == ScreenBrightnessActivity.getOkButton(activity)) {
            if (ApiLevel.isAboveApi22()) {
                if (SettingsIntents.requestWriteSettings(ScreenBrightnessActivity.getContext(activity))) {
                    ScreenBrightnessActivity.accessApplyAndFinish(activity);
                }
            }
            else {
                ScreenBrightnessActivity.accessApplyAndFinish(activity);
            }
        }
    }
}
