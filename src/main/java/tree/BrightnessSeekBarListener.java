package tree;

import android.widget.SeekBar;

import au.com.lorsaro.droidsetfree.R;
import au.com.lorsaro.droidsetfree.ScreenBrightnessActivity;

public class BrightnessSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final ScreenBrightnessActivity activity;

    public BrightnessSeekBarListener(ScreenBrightnessActivity activity) {
        this.activity = activity;
    }

    /**
     * The label shows the raw progress, but a progress of 0 is raised to 1 before use, so the
     * brightness applied is never zero. The per-cent value is divided by 100, e.g. 80 gives 0.8. A
     * user drag on the main seek bar clears the auto checkbox and the auto flag.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        ScreenBrightnessActivity.setSavedBrightness(activity, progress);

        AppState.userAdjustingAuto = fromUser && ScreenBrightnessActivity.accessHasChanges(activity);

        if (seekBar == ScreenBrightnessActivity.getBrightnessBar(activity) && fromUser && ScreenBrightnessActivity.getAutoCheckBox(activity).isChecked()) {
            ScreenBrightnessActivity.getAutoCheckBox(activity).setChecked(false);
            AppState.currentAuto = false;
        }
        final String defaultBrightness = String.valueOf(progress) + ScreenBrightnessActivity.getContext(activity).getString(R.string.symbol_percent_sign);
        ScreenBrightnessActivity.getBrightnessLabel(activity).setText(defaultBrightness);

        if (progress == 0) {
            progress = 1;
        }

        final float lightBrightness = (float) progress / 100;

        ScreenBrightnessActivity.applyBrightness(activity, lightBrightness);

        // Only user moves are saved; programmatic progress updates leave the saved value and dirty
        // flag unchanged.
        if (fromUser) {
            AppState.brightnessDirty = false;
            AppState.currentValue = progress;
            ScreenBrightnessActivity.accessSetOkEnabled(activity, (ScreenBrightnessActivity.accessHasChanges(activity)));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
