/*
 * Robolectric tests for the screen-brightness activity. They cover previewing a slider level on
 * the window, writing the level or automatic mode to system settings on OK, keeping the checkbox
 * across recreation, and opening the write-settings screen when permission is missing. They also
 * cover cancel, back, long-press and help. setUp resets the static AppState, grants write access
 * and seeds manual mode at level 128 before building the activity, so every test starts at 50%.
 */
package au.com.lorsaro.droidsetfree;

import static au.com.lorsaro.droidsetfree.SettingScreensSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import tree.AppState;

/** Issue 7, job 1: the brightness screen. */
@RunWith(RobolectricTestRunner.class)
public class BrightnessScreenTest {
    private ScreenBrightnessActivity activity;

    @Before
    public void setUp() {
        AppState.restartPending = false;
        AppState.originalValue = AppState.currentValue = -1;
        AppState.originalAuto = AppState.currentAuto = false;
        canWrite(true);
        putSystem(Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        putSystem(Settings.System.SCREEN_BRIGHTNESS, 128);
        activity = Robolectric.buildActivity(ScreenBrightnessActivity.class).setup().get();
    }

    /** Moves the slider as a user's drag does: the bar's own listener hears fromUser = true. */
    private void drag(int progress) {
        SeekBar bar = activity.brightnessBar;
        bar.setProgress(progress);
        // Calling the listener by hand is needed because setProgress alone reports fromUser as
        // false.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }

    @Test
    public void sliderPreviewsTheLevelAndOkWritesIt() {
        // The seeded level is 128 of 255, which shows as 50% and previews a window brightness of
        // 0.5.
        assertEquals(50, activity.brightnessBar.getProgress());
        assertEquals("50%", activity.brightnessLabel.getText().toString());
        assertEquals(0.5f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        assertFalse(activity.okButton.isEnabled());

        drag(80);
        assertEquals(0.8f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals("80%", activity.brightnessLabel.getText().toString());
        assertTrue(activity.okButton.isEnabled());

        activity.okButton.performClick();
        // 80% of 255 is 204, and OK writes that raw value along with manual mode.
        assertEquals(204, system(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, system(Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void automaticIsChosenWithTheCheckbox() {
        assertFalse(activity.autoCheckBox.isChecked());
        activity.autoCheckBox.performClick();
        assertTrue(activity.okButton.isEnabled());
        activity.okButton.performClick();
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, system(Settings.System.SCREEN_BRIGHTNESS_MODE));
        // Choosing automatic leaves the stored level unchanged at 128.
        assertEquals(128, system(Settings.System.SCREEN_BRIGHTNESS));

        // A drag clears the automatic box again.
        activity = Robolectric.buildActivity(ScreenBrightnessActivity.class).setup().get();
        // The new activity reads back the automatic mode that was just written.
        assertTrue(activity.autoCheckBox.isChecked());
        drag(30);
        assertFalse(activity.autoCheckBox.isChecked());
    }

    @Test
    public void checkboxChoiceSurvivesRotation() {
        ActivityController<ScreenBrightnessActivity> controller = Robolectric.buildActivity(ScreenBrightnessActivity.class).setup();
        controller.get().autoCheckBox.performClick();
        // recreate destroys and rebuilds the activity as a rotation does, so the checked box has
        // to come back from saved state.
        activity = controller.recreate().get();
        assertTrue(activity.autoCheckBox.isChecked());
        activity.okButton.performClick();
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, system(Settings.System.SCREEN_BRIGHTNESS_MODE));
    }

    @Test
    public void withoutWriteAccessTheSystemScreenOpensAndNothingIsWritten() {
        // Write access is withdrawn after the activity is built, so the check happens when OK is
        // pressed.
        canWrite(false);
        drag(90);
        activity.okButton.performClick();
        Intent request = nextStarted();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, request.getAction());
        // Nothing is written and the screen stays open, waiting for the user to return from the
        // system screen.
        assertEquals(128, system(Settings.System.SCREEN_BRIGHTNESS));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void cancelAsksBeforeDiscardingAndBackWithoutChangeCloses() {
        drag(10);
        activity.cancelButton.performClick();
        // The negative button keeps the screen open, and the second cancel then discards the
        // change through the positive button.
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(activity.isFinishing());
        activity.cancelButton.performClick();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the posted finish run before the assertion.
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(128, system(Settings.System.SCREEN_BRIGHTNESS));

        // The discarded level is gone: the screen opens on the system level again.
        activity = Robolectric.buildActivity(ScreenBrightnessActivity.class).setup().get();
        // The slider is back at 50 because the discarded level of 10 never reached system
        // settings.
        assertEquals(50, activity.brightnessBar.getProgress());
        // Back with no change closes the screen without asking.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void longPressOpensDisplaySettingsAndHelpAsksFirst() {
        assertTrue(activity.logoView.performLongClick());
        assertEquals(Settings.ACTION_DISPLAY_SETTINGS, nextStarted().getAction());

        activity.helpButton.performClick();
        // Help starts nothing until its dialog is confirmed.
        assertNull(nextStarted());
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
    }
}
