/*
 * Exercises VolumeActivity's six stream sliders, its OK, Cancel and back flow, the sound pickers,
 * the play-sound box, help and long press. It also covers AudioService reacting to a
 * volume-changed broadcast. Each test opens the screen with alarm at 3 and media at 4, then drives
 * the sliders the way a finished drag reports to the listener. It checks AudioManager levels,
 * labels, the OK state, started intents and the status notification. Because AppState keeps an
 * original and a selected level per stream in statics, setUp resets them all to -1 before each
 * test.
 */
package au.com.lorsaro.droidsetfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import au.com.lorsaro.droidsetfree.service.AudioService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tree.AppState;
import tree.PrefsUtil;

/** Issue 6, jobs 1-4, 6 and 7: the volume screen, and outside volume changes through AudioService. */
@RunWith(RobolectricTestRunner.class)
public class VolumeScreenTest {
    /**
     * The Robolectric application serves as the context for preferences, strings, system services
     * and started-activity checks.
     */
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static AudioManager audio() {
        return (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
    }

    static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Idles the main looper until the condition holds (tasks run on the real thread pool). */
    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Same bounded loop as TestSupport.waitFor, up to 250 × 20 ms, but an interrupt is thrown
        // to the caller instead of wrapped.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A final idle delivers what was queued when the condition became true or the time ran
        // out.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String statusText() {
        // Reads the notification posted under id 1407. Null means nothing has been posted yet, and
        // waitFor treats that as not done.
        Notification n = shadowOf(notifications()).getNotification(1407);
        // The content text is turned into a String so tests can compare it with equals.
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Before
    public void setUp() {
        // Policy access is granted so sliders are not locked. lockedVolumeHoldsTheSlider revokes
        // it after opening.
        shadowOf(notifications()).setNotificationPolicyAccessGranted(true);
        AppState.currentScreen = null;
        AppState.restartPending = false;
        // -1 marks that no original or selected level is recorded for a stream.
        AppState.originalAlarmVolume = AppState.selectedAlarmVolume = -1;
        AppState.originalMediaVolume = AppState.selectedMediaVolume = -1;
        AppState.originalNotificationVolume = AppState.selectedNotificationVolume = -1;
        AppState.originalRingtoneVolume = AppState.selectedRingtoneVolume = -1;
        AppState.originalSystemVolume = AppState.selectedSystemVolume = -1;
        AppState.originalVoiceVolume = AppState.selectedVoiceVolume = -1;
        // Each test starts in normal ringer mode, whatever an earlier test left behind.
        audio().setRingerMode(AudioManager.RINGER_MODE_NORMAL);
    }

    /** Robolectric keeps stream levels per AudioManager, so the screen's own one is used. */
    static AudioManager audio(Context context) {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /** Opens the screen with alarm 3 and media 4; onDone reads the levels as the app's tasks do. */
    private VolumeActivity open() {
        VolumeActivity activity = Robolectric.buildActivity(VolumeActivity.class).setup().get();
        // The levels are set after setup() has already done the screen's first read. onDone then
        // picks up 3 and 4 as the baseline shown on the sliders.
        audio(activity).setStreamVolume(AudioManager.STREAM_ALARM, 3, 0);
        audio(activity).setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
        activity.onDone();
        return activity;
    }

    /** A user drag of the slider to level, as the seek bar reports it. */
    private void drag(VolumeActivity activity, android.widget.SeekBar bar, int level) {
        // setProgress from code reports fromUser false, so the listener is called directly with
        // true. onStopTrackingTouch then ends the drag, as a real finger lift would.
        bar.setProgress(level);
        activity.seekBarListener.onProgressChanged(bar, level, true);
        activity.seekBarListener.onStopTrackingTouch(bar);
    }

    @Test
    public void sliderSetsTheVolumeAndTheLabelShowsIt() {
        VolumeActivity activity = open();
        // Labels read as level/max, with max taken from the same manager the screen uses.
        int max = audio(activity).getStreamMaxVolume(AudioManager.STREAM_ALARM);
        assertEquals("3/" + max, activity.alarmLabel.getText().toString());
        assertEquals("4/" + audio(activity).getStreamMaxVolume(AudioManager.STREAM_MUSIC), activity.mediaLabel.getText().toString());
        assertFalse(activity.okButton.isEnabled());

        // A drag sets the stream at once, not on OK. OK turns on because 6 differs from the
        // baseline of 3.
        drag(activity, activity.alarmSeekBar, 6);
        assertEquals(6, audio(activity).getStreamVolume(AudioManager.STREAM_ALARM));
        assertEquals("6/" + max, activity.alarmLabel.getText().toString());
        assertTrue(activity.okButton.isEnabled());

        // Each remaining slider drives its own stream: system, voice call, notification and ring.
        drag(activity, activity.systemSeekBar, 2);
        assertEquals(2, audio(activity).getStreamVolume(AudioManager.STREAM_SYSTEM));
        drag(activity, activity.voiceSeekBar, 1);
        assertEquals(1, audio(activity).getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        drag(activity, activity.notificationSeekBar, 5);
        assertEquals(5, audio(activity).getStreamVolume(AudioManager.STREAM_NOTIFICATION));
        drag(activity, activity.ringtoneSeekBar, 4);
        assertEquals(4, audio(activity).getStreamVolume(AudioManager.STREAM_RING));
    }

    @Test
    public void lockedVolumeHoldsTheSlider() {
        VolumeActivity activity = open();
        // Access is revoked after opening, so the drag to 9 is refused. Media stays at 4, the
        // slider returns to 4 and OK stays off.
        shadowOf(notifications()).setNotificationPolicyAccessGranted(false);
        drag(activity, activity.mediaSeekBar, 9);
        assertEquals(4, audio(activity).getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(4, activity.mediaSeekBar.getProgress());
        assertFalse(activity.okButton.isEnabled());
        // The refused drag also sends the user to the notification policy access settings.
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS,
                shadowOf(app()).getNextStartedActivity().getAction());
    }

    @Test
    public void okKeepsTheVolumesAndReportsToMain() {
        VolumeActivity activity = open();
        drag(activity, activity.alarmSeekBar, 6);
        activity.okButton.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(6, audio(activity).getStreamVolume(AudioManager.STREAM_ALARM));
        // OK starts MainActivity with a flag saying the volume screen sent it, and a text extra
        // describing each change.
        Intent main = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra(app().getString(R.string.code_intent_extra_audio_volume_activity), false));
        assertTrue(main.getStringExtra(app().getString(R.string.code_intent_extra_audio_parcel_1))
                .endsWith("Alarm volume set to 6. previous level 3"));
        // After OK the original alarm level is cleared back to -1, so nothing is left to restore.
        assertEquals(-1, AppState.originalAlarmVolume);
    }

    @Test
    public void cancelOrBackWithChangesAsksAndYesPutsTheVolumesBack() {
        VolumeActivity activity = open();
        drag(activity, activity.alarmSeekBar, 7);
        activity.cancelButton.performClick();
        AlertDialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        // The negative button means keep editing, so the activity stays open with the change still
        // pending.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // Back asks the same question. The positive answer finishes the screen and puts the alarm
        // back to 3.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(3, audio(activity).getStreamVolume(AudioManager.STREAM_ALARM));

        // Without changes back closes at once.
        activity = open();
        // With no drag on a fresh screen there is nothing to discard, so back finishes without a
        // dialog.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void soundPickerSetsTheDefaultSound() {
        VolumeActivity activity = open();
        activity.alarmPickIcon.performClick();
        // Each pick icon starts the ringtone picker for a result, with the ringtone type set to
        // match its stream.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        assertEquals(RingtoneManager.TYPE_ALARM, picker.getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, -1));

        activity.notificationPickIcon.performClick();
        assertEquals(RingtoneManager.TYPE_NOTIFICATION, shadowOf(activity).getNextStartedActivityForResult()
                .intent.getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, -1));
        activity.ringtonePickIcon.performClick();
        Intent ringtone = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.TYPE_RINGTONE, ringtone.getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, -1));

        Uri chosen = Uri.parse("content://media/internal/audio/media/7");
        // Returning the chosen URI for the ringtone request makes it the default ringtone.
        shadowOf(activity).receiveResult(ringtone, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, chosen));
        assertEquals(chosen, RingtoneManager.getActualDefaultRingtoneUri(app(), RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void playSoundBoxStoresThePreferenceAndShowsTheMessage() {
        VolumeActivity activity = open();
        String key = app().getString(R.string.code_volume_play_sound);
        // The box starts unchecked. Each click flips the stored preference and shows the matching
        // toast.
        assertFalse(activity.playSoundCheckBox.isChecked());
        activity.playSoundCheckBox.performClick();
        // The read defaults to false, so true proves the click wrote the preference.
        assertTrue(PrefsUtil.getBoolean(app(), key, false));
        assertEquals(app().getString(R.string.volume_play_sound_on), ShadowToast.getTextOfLatestToast());
        activity.playSoundCheckBox.performClick();
        // The read defaults to true here, so false proves the second click wrote it.
        assertFalse(PrefsUtil.getBoolean(app(), key, true));
        assertEquals(app().getString(R.string.volume_play_sound_off), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void outsideVolumeChangeMovesTheSliderAndIsNotified() throws Exception {
        PrefsUtil.putBoolean(app(), app().getString(R.string.code_pref_notify_all), true);
        // The service is started before the screen opens, so it is already listening when the
        // broadcast arrives.
        AudioService service = Robolectric.buildService(AudioService.class).create().startCommand(0, 1).get();
        VolumeActivity activity = open();
        // The manager's level is changed first. The broadcast then imitates the platform's
        // volume-changed intent with a new level of 5 and a previous level of 3.
        audio(activity).setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
        app().sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION")
                .putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_ALARM)
                .putExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", 5)
                .putExtra("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE", 3));
        // The slider update and the notification both come through background work, so the test
        // waits for both.
        waitFor(() -> activity.alarmSeekBar.getProgress() == 5 && statusText() != null);
        assertEquals(5, activity.alarmSeekBar.getProgress());
        // The status text names the stream and gives the new and previous levels.
        assertEquals("Alarm volume changed to 5. previous level 3", statusText());
        // The new level is the baseline now: nothing to save or discard.
        assertFalse(activity.okButton.isEnabled());
        // The service is stopped at the end so it does not outlive the test.
        service.onDestroy();
    }

    @Test
    public void longPressOpensSoundSettingsAndHelpOpensTheHelpPage() {
        VolumeActivity activity = open();
        // A long press on the logo opens the system sound settings.
        activity.logoImage.performLongClick();
        assertEquals(Settings.ACTION_SOUND_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());
        activity.helpButton.performClick();
        AlertDialog dialog = latestDialog();
        assertNotNull(dialog);
        // Confirming the help dialog opens the html_site_volume address in a viewer. The idle runs
        // that start first.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent help = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals(app().getString(R.string.html_site_volume), help.getDataString());
    }
}
