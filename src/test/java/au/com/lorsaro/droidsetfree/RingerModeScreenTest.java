/*
 * Tests the ringer mode screen, which shows the current mode as one of four radio buttons and
 * applies a new pick only when OK is pressed. The tests also check the setter behind the screen,
 * the hidden choices on a phone without a vibrator, the prompts for leaving and for access, and
 * how the screen follows ringer changes made elsewhere. Each test opens a fresh activity through
 * Robolectric. All of them share the app, audio and notification helpers and the static AppState
 * fields, so setUp resets those first.
 */
package au.com.lorsaro.droidsetfree;

import static au.com.lorsaro.droidsetfree.VolumeScreenTest.app;
import static au.com.lorsaro.droidsetfree.VolumeScreenTest.audio;
import static au.com.lorsaro.droidsetfree.VolumeScreenTest.latestDialog;
import static au.com.lorsaro.droidsetfree.VolumeScreenTest.notifications;
import static au.com.lorsaro.droidsetfree.VolumeScreenTest.statusText;
import static au.com.lorsaro.droidsetfree.VolumeScreenTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.widget.RadioButton;

import au.com.lorsaro.droidsetfree.service.AudioService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tree.AppState;
import tree.PrefsUtil;
import tree.VolumeUtils;

/** Issue 6, jobs 5-7: the ringer mode screen and outside ringer changes through AudioService. */
@RunWith(RobolectricTestRunner.class)
public class RingerModeScreenTest {

    @Before
    public void setUp() {
        // Grant Do Not Disturb access by default, since silent mode needs it; one test takes it
        // away again to check the settings prompt.
        shadowOf(notifications()).setNotificationPolicyAccessGranted(true);
        // Every test starts with a vibrator, so rb2 and rb4 are shown unless a test removes it.
        shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).setHasVibrator(true);
        // AppState fields are static and outlive a test, so the screen, restart flag and stored
        // values are cleared here; -1 marks that no value has been taken yet.
        AppState.currentScreen = null;
        AppState.restartPending = false;
        AppState.originalValue = AppState.currentValue = -1;
        // Normal mode with vibrate-when-ringing off makes rb3 the checked button when the screen
        // opens.
        audio().setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        Settings.System.putInt(app().getContentResolver(), Settings.System.VIBRATE_WHEN_RINGING, 0);
    }

    /**
     * setup() runs create, start and resume, so the screen has loaded the current mode before a
     * test touches it.
     */
    private RingerModeActivity open() {
        return Robolectric.buildActivity(RingerModeActivity.class).setup().get();
    }

    private RadioButton radio(RingerModeActivity activity, int id) {
        return (RadioButton) activity.findViewById(id);
    }

    @Test
    public void chosenModeIsAppliedWithOk() {
        RingerModeActivity activity = open();
        // rb3 is plain normal mode. OK stays disabled until the pick differs from the mode the
        // screen opened with.
        assertTrue(radio(activity, R.id.rb3).isChecked());
        assertFalse(activity.okButton.isEnabled());

        radio(activity, R.id.rb1).performClick();
        assertTrue(activity.okButton.isEnabled());
        activity.okButton.performClick();
        assertTrue(activity.isFinishing());
        // rb1 maps to silent. Clicking OK applies the mode and closes the screen in one step.
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio().getRingerMode());

        // Reopening shows that the screen reads the live mode again and does not keep its last
        // pick.
        activity = open();
        assertTrue(radio(activity, R.id.rb1).isChecked());
        radio(activity, R.id.rb2).performClick();
        activity.okButton.performClick();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio().getRingerMode());

        // Normal with vibrate: normal mode and vibrate-when-ringing on.
        activity = open();
        radio(activity, R.id.rb4).performClick();
        activity.okButton.performClick();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio().getRingerMode());
        assertEquals(1, Settings.System.getInt(app().getContentResolver(), Settings.System.VIBRATE_WHEN_RINGING, 0));
        // A fresh screen finds normal mode with vibrate-when-ringing set to 1 and checks rb4, not
        // rb3.
        assertTrue(radio(open(), R.id.rb4).isChecked());
    }

    @Test
    public void normalWithVibrateTwiceInARowKeepsVibrateOn() {
        // The normal-with-vibrate choice is passed as RINGER_MODE_NORMAL + 1. Applying it twice
        // must not flip vibrate-when-ringing back to 0.
        VolumeUtils.setRingerModeState(app(), AudioManager.RINGER_MODE_NORMAL + 1);
        VolumeUtils.setRingerModeState(app(), AudioManager.RINGER_MODE_NORMAL + 1);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio().getRingerMode());
        assertEquals(1, Settings.System.getInt(app().getContentResolver(), Settings.System.VIBRATE_WHEN_RINGING, 0));
    }

    @Test
    public void vibrateChoicesAreHiddenWithoutAVibrator() {
        // This overrides the vibrator that setUp added, before the screen is built.
        shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).setHasVibrator(false);
        RingerModeActivity activity = open();
        assertEquals(View.GONE, radio(activity, R.id.rb2).getVisibility());
        assertEquals(View.GONE, radio(activity, R.id.rb4).getVisibility());
        assertEquals(View.VISIBLE, radio(activity, R.id.rb1).getVisibility());
    }

    @Test
    public void cancelWithAChangeAsksToDiscardAndLeavesTheMode() {
        RingerModeActivity activity = open();
        radio(activity, R.id.rb1).performClick();
        activity.cancelButton.performClick();
        // Confirming the discard dialog runs through the main looper, so the looper is idled
        // before the test checks that the screen is finishing.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio().getRingerMode());
        // AppState.currentValue keeps its reset -1, so a discarded pick is never stored.
        assertEquals(-1, AppState.currentValue);
    }

    @Test
    public void withoutDoNotDisturbAccessOkLeavesTheMode() {
        RingerModeActivity activity = open();
        // Access is taken away after the screen opens, so it is read when OK is pressed.
        shadowOf(notifications()).setNotificationPolicyAccessGranted(false);
        radio(activity, R.id.rb1).performClick();
        activity.okButton.performClick();
        // The screen stays open and sends the user to the notification policy settings instead of
        // applying silent mode.
        assertFalse(activity.isFinishing());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio().getRingerMode());
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS,
                shadowOf(app()).getNextStartedActivity().getAction());
    }

    @Test
    public void outsideRingerChangeMovesTheRadioButtonsAndIsNotified() throws Exception {
        // With notify-all on, an outside change also produces a status text.
        PrefsUtil.putBoolean(app(), app().getString(R.string.code_pref_notify_all), true);
        // AudioService has to be running to hear RINGER_MODE_CHANGED_ACTION and pass the change on
        // to the screen.
        AudioService service = Robolectric.buildService(AudioService.class).create().startCommand(0, 1).get();
        RingerModeActivity activity = open();
        // The mode is set on the AudioManager before the broadcast, so a reader that queries the
        // manager and a reader that uses the extra both see vibrate.
        audio().setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        app().sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION)
                .putExtra(AudioManager.EXTRA_RINGER_MODE, AudioManager.RINGER_MODE_VIBRATE));
        // The update arrives asynchronously, so the test waits until both the radio button and the
        // status text have changed.
        waitFor(() -> radio(activity, R.id.rb2).isChecked() && statusText() != null);
        assertTrue(radio(activity, R.id.rb2).isChecked());
        assertEquals(app().getString(R.string.ringer_mode_vibrate_external), statusText());
        // An outside change becomes the screen's new baseline, so OK stays disabled.
        assertFalse(activity.okButton.isEnabled());
        // The service is destroyed by hand, which lets it drop whatever it set up for listening.
        service.onDestroy();
    }

    @Test
    public void longPressOpensSoundSettingsAndHelpAsksFirst() {
        RingerModeActivity activity = open();
        // A long press on the logo opens the system sound settings directly.
        activity.logoView.performLongClick();
        assertEquals(Settings.ACTION_SOUND_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());
        activity.helpButton.performClick();
        // The help button first asks for confirmation, and only after a positive answer does it
        // open the ringer mode help page.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app().getString(R.string.html_site_ringer_mode), shadowOf(app()).getNextStartedActivity().getDataString());
    }
}
