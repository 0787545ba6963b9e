/*
 * Exercises the profile screen under Robolectric: listing and loading saved rows, naming, editing,
 * saving, renaming, deleting and scheduling profiles, then the alarm receiver, boot, the
 * background services and the tips tour. Rows are written straight into the Profiles table through
 * ProfileDatabaseHelper, the screen is opened with open(), and scheduled work is observed by
 * filtering shadow AlarmManager alarms aimed at ProfileReceiver. AppState and several activity
 * holders are static, so reset() clears them before every test. Asynchronous effects are awaited
 * with waitFor, which polls while idling the main looper.
 */
package au.com.lorsaro.droidsetfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteConstraintException;
import android.media.AudioManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import au.com.lorsaro.droidsetfree.receiver.BootReceiver;
import au.com.lorsaro.droidsetfree.receiver.ProfileReceiver;
import au.com.lorsaro.droidsetfree.service.AudioService;
import au.com.lorsaro.droidsetfree.service.ProfileService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import tree.AppState;
import tree.PrefsUtil;
import tree.ProfileDatabaseHelper;

/** Profiles: list, create, edit, save, rename, delete, schedule, apply, boot, service, tips. */
@RunWith(RobolectricTestRunner.class)
public class ProfileScreenTest {
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Rows are inserted directly, bypassing the screen, so each test starts from a known table.
     */
    private final ProfileDatabaseHelper db = new ProfileDatabaseHelper(context);
    private final AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

    @Before
    public void reset() {
        // Spinners report a selection only when it changes, after layout, as on a phone.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // These holders and AppState fields are static, so values left by one test would otherwise
        // carry into the next.
        tree.ActivityState.getInstance().activity = null;
        tree.ActivityHolder.getInstance().activity = null;
        tree.MainActivityHolder.getInstance().activity = null;
        tree.ActivityGuard.getInstance().activity = null;
        AppState.restartPending = false;
        // Grants the write-settings app op, notification-policy access and the phone-state
        // permission, and gives the device a vibrator, so the code under test finds them present.
        shadowOf((android.app.AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(android.app.AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), context.getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
        AppState.isNewProfile = false;
        AppState.currentProfileName = null;
        AppState.selectedProfile = -1;
        AppState.tipFinished = false;
        shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((android.os.Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).setHasVibrator(true);
    }

    @After
    public void restoreSpinners() {
        // The property is process-wide, so it is cleared once each test ends.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** A Profiles row as the screen saves it; flags are -1 for on. */
    private static JSONArray row(String name, int hour, int minute, int repeat, int wifi, int ringMode, int alarm, int timeout, int system) {
        // The time column is today at hour:minute with seconds zeroed; milliseconds stay those of
        // the current instant, and the time may already have passed. The last column packs the
        // time as hour*100+minute, so 9:05 gives 905.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        return new JSONArray(Arrays.asList(name, c.getTimeInMillis(), repeat, 1, wifi, 0, 0, 0, ringMode, alarm, 6, 4, 3, 2, 1, 40, timeout, system, 0, 0, hour * 100 + minute));
    }

    private ProfileActivity open() {
        // Idling after setup lets the posted spinner selection and profile load run, since with
        // real spinner selection they only happen after layout.
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void waitFor(BooleanSupplier done) {
        // Polls up to 250 times with 20 ms sleeps, about 5 seconds, idling the main looper each
        // round so posted results arrive. A timeout never fails here; callers assert afterwards.
        // An interrupt ends the wait early.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(20); } catch (InterruptedException e) { return; }
        }
        // One more idle runs whatever was posted after the last check.
        ShadowLooper.idleMainLooper();
    }

    private static AlertDialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails the test when no dialog has been shown; the cast expects the support-library
        // AlertDialog.
        assertNotNull(dialog);
        return (AlertDialog) dialog;
    }

    private static String text(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void yes() {
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static EditText editText(View view) {
        // Depth-first search returning the first EditText found, or null when the tree holds none.
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Answers the name dialog opened by the given menu item. */
    private static AlertDialog nameDialog(ProfileActivity activity, int menuId, String name) {
        // Opens the dialog and fills the name but leaves OK unpressed, so each caller decides how
        // to answer.
        shadowOf(activity).clickMenuItem(menuId);
        AlertDialog dialog = latestDialog();
        EditText edit = editText(dialog.getWindow().getDecorView());
        edit.setText(name);
        return dialog;
    }

    private List<PendingIntent> profileAlarms() {
        return profileAlarms(context);
    }

    /** The alarms set through this context's AlarmManager for ProfileReceiver. */
    private static List<PendingIntent> profileAlarms(Context owner) {
        // Only explicit intents for ProfileReceiver count; alarms with no component or another
        // target are skipped. Passing the activity reads the alarms set through its own
        // AlarmManager, while the no-argument form reads those set through the application.
        List<PendingIntent> list = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) owner.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(ProfileReceiver.class.getName())) {
                list.add(alarm.operation);
            }
        }
        return list;
    }

    @Test
    public void theMainMenuOpensProfiles() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_profile);
        // The Profiles menu item must start ProfileActivity.
        assertEquals(ProfileActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savedProfilesAreListedWithTheLastChosenLoaded() {
        db.insertProfile(row("Home", 7, 30, -1, 0, 1, 2, 2, -1));
        db.insertProfile(row("Work", 9, 5, 0, -1, 3, 5, 4, -1));
        // Stored position 1 selects the second inserted row, so Work's values must appear.
        PrefsUtil.putInt(context, context.getString(R.string.code_profile_position), 1);
        ProfileActivity activity = open();
        assertEquals(View.VISIBLE, activity.mainTable.getVisibility());
        assertEquals(2, activity.profileSpinner.getCount());
        assertEquals("Work", activity.profileSpinner.getSelectedItem());
        assertTrue(activity.wifiBox.isChecked());
        assertEquals(9, activity.getScheduleHour());
        assertEquals(5, activity.getPickerMinute());
        // The stored ring mode 3 and timeout 4 appear at spinner positions 4 and 5, one above the
        // stored values, while the alarm value 5 goes straight to the slider.
        assertEquals(4, activity.ringModeSpinner.getSelectedItemPosition());
        assertEquals(5, activity.alarmSlider.getProgress());
        assertEquals(5, activity.screenTimeoutSpinner.getSelectedItemPosition());
        // Loading a profile must not count as a user change.
        assertFalse(activity.isModified());
    }

    @Test
    public void anotherProfileChosenAfterTheScreenComesBackIsLoaded() {
        db.insertProfile(row("Home", 7, 30, -1, 0, 1, 2, 2, -1));
        db.insertProfile(row("Work", 9, 5, 0, -1, 3, 5, 4, -1));
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class).setup();
        ShadowLooper.idleMainLooper();
        assertEquals(7, controller.get().getScheduleHour());
        // After a stop and restart the spinner must still react, so choosing position 1 loads
        // Work's hour 9.
        controller.pause().stop().restart().resume();
        controller.get().profileSpinner.setSelection(1);
        ShadowLooper.idleMainLooper();
        assertEquals(9, controller.get().getScheduleHour());
    }

    @Test
    public void withNoProfilesTheFormIsHidden() {
        assertEquals(View.GONE, open().mainTable.getVisibility());
    }

    @Test
    public void createCountsCharactersEnablesOkOnlyWithTextAndListsTheNewProfile() {
        ProfileActivity activity = open();
        AlertDialog dialog = nameDialog(activity, R.id.menu_new, "");
        // An empty name keeps OK disabled; typing enables it.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        EditText edit = editText(dialog.getWindow().getDecorView());
        edit.setText("Home");
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        // The counter is the EditText's sibling at index 1 and shows length over the 255 limit, so
        // Home gives 4/255.
        TextView counter = (TextView) ((ViewGroup) edit.getParent()).getChildAt(1);
        assertEquals("4/255", counter.getText().toString());
        yes();
        // Confirming names the profile in AppState, marks it new and shows the form with it
        // selected.
        assertEquals("Home", AppState.currentProfileName);
        assertTrue(AppState.isNewProfile);
        assertEquals(View.VISIBLE, activity.mainTable.getVisibility());
        assertEquals("Home", activity.profileSpinner.getSelectedItem());
    }

    @Test
    public void aNameThatExistsAlreadyIsRefused() {
        db.insertProfile(row("Home", 7, 30, 0, 0, 1, 2, 2, -1));
        ProfileActivity activity = open();
        // HOME clashes with the stored Home, so the name check ignores case and the spinner keeps
        // one entry.
        nameDialog(activity, R.id.menu_new, "HOME");
        yes();
        assertFalse(AppState.isNewProfile);
        assertEquals(1, activity.profileSpinner.getCount());
        assertTrue(text(latestDialog()).contains("HOME"));
        // The name is removed from the message and the %1$s placeholder from the template, so the
        // remaining wording must match exactly.
        assertEquals(context.getString(R.string.prof_error_desc).replace("%1$s", ""), text(latestDialog()).replace("HOME", ""));
    }

    @Test
    public void editRulesBetweenBoxesHoldAndTheScreenKnowsItIsModified() {
        db.insertProfile(row("Home", 7, 30, 0, 0, 3, 2, 2, -1));
        ProfileActivity activity = open();
        assertFalse(activity.isModified());
        // Auto-sync ticks Wi-Fi; airplane mode then clears Wi-Fi, Bluetooth and network, and
        // unticking it brings back what was ticked before.
        activity.autoSyncBox.setChecked(true);
        assertTrue("auto-sync ticks Wi-Fi", activity.wifiBox.isChecked());
        activity.bluetoothBox.setChecked(true);
        activity.networkBox.setChecked(true);
        assertTrue(activity.networkBox.isChecked());
        activity.planeBox.setChecked(true);
        assertFalse(activity.wifiBox.isChecked());
        assertFalse(activity.bluetoothBox.isChecked());
        assertFalse(activity.networkBox.isChecked());
        activity.planeBox.setChecked(false);
        assertTrue(activity.wifiBox.isChecked());
        assertTrue(activity.bluetoothBox.isChecked());
        assertTrue(activity.networkBox.isChecked());
        activity.wifiBox.setChecked(false);
        // Ticking Wi-Fi while in airplane mode ends airplane mode.
        activity.planeBox.setChecked(true);
        activity.wifiBox.setChecked(true);
        assertFalse("Wi-Fi ends airplane mode", activity.planeBox.isChecked());
        assertTrue(activity.isModified());
        // While changes are unsaved the profile spinner is disabled, so another profile cannot be
        // loaded over them.
        assertFalse(activity.profileSpinner.isEnabled());

        // Ring mode position 1 zeroes the ringtone slider and disables the notification slider;
        // idling lets the selection callback run.
        activity.ringModeSpinner.setSelection(1);
        ShadowLooper.idleMainLooper();
        assertEquals(0, activity.ringtoneSlider.getProgress());
        assertFalse(activity.notificationSlider.isEnabled());

        // Picker changes reach AppState at once, and the info text uses twelve-hour time, so 18:45
        // reads 6:45.
        activity.schedulePicker.setHour(18);
        activity.schedulePicker.setMinute(45);
        assertEquals(18, AppState.uiHour);
        assertEquals(45, AppState.uiMinute);
        assertTrue(activity.scheduleInfoText.getText().toString().startsWith("6:45"));
    }

    @Test
    public void aRadioTickedInAirplaneModeStaysTicked() {
        db.insertProfile(row("Home", 7, 30, 0, 0, 3, 2, 2, -1));
        ProfileActivity activity = open();
        // Ticking a radio in airplane mode ends airplane mode and keeps the other radios ticked;
        // with airplane mode back on, ticking network leaves Bluetooth ticked.
        activity.bluetoothBox.setChecked(true);
        activity.networkBox.setChecked(true);
        activity.planeBox.setChecked(true);
        activity.bluetoothBox.setChecked(true);
        assertFalse(activity.planeBox.isChecked());
        assertTrue(activity.bluetoothBox.isChecked());
        assertTrue(activity.networkBox.isChecked());
        activity.planeBox.setChecked(true);
        activity.networkBox.setChecked(true);
        assertTrue(activity.networkBox.isChecked());
        assertTrue(activity.bluetoothBox.isChecked());
    }

    @Test
    public void slidersMovedByTheUserCount() {
        db.insertProfile(row("Home", 7, 30, 0, 0, 3, 2, 2, -1));
        ProfileActivity activity = open();
        // The listener is called with fromUser true, as a drag would call it, so the move counts
        // as the user's.
        activity.alarmSlider.setProgress(6);
        shadowOf(activity.alarmSlider).getOnSeekBarChangeListener().onProgressChanged(activity.alarmSlider, 6, true);
        assertEquals(6, AppState.uiAlarm);
        assertTrue(activity.isModified());
        activity.brightnessSlider.setProgress(70);
        shadowOf(activity.brightnessSlider).getOnSeekBarChangeListener().onProgressChanged(activity.brightnessSlider, 70, true);
        // Brightness text shows the slider value as a percentage, 70 giving 70%.
        assertEquals("70%", activity.brightnessProgressText.getText().toString());
    }

    @Test
    public void saveInsertsTheRowAndSetsItsAlarm() {
        ProfileActivity activity = open();
        nameDialog(activity, R.id.menu_new, "Home");
        yes();
        // Scheduling 6:15 with repeat on must yield one ProfileReceiver alarm carrying the name,
        // the repeat flag and the time.
        activity.schedulePicker.setHour(6);
        activity.schedulePicker.setMinute(15);
        activity.repeatBox.setChecked(true);
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        ShadowLooper.idleMainLooper();
        assertEquals(1, db.countProfiles());
        assertFalse(AppState.isNewProfile);
        assertFalse(activity.isModified());
        assertTrue(text(latestDialog()).contains("Home"));
        List<PendingIntent> set = profileAlarms(activity);
        assertEquals(1, set.size());
        Intent intent = shadowOf(set.get(0)).getSavedIntent();
        assertEquals("Home", intent.getStringExtra("profile"));
        assertTrue(intent.getBooleanExtra("repeat", false));
        // The request code is the profile's row ID, so each profile's alarm is a distinct
        // PendingIntent.
        assertEquals(activity.getProfileId(), shadowOf(set.get(0)).getRequestCode());
        Calendar when = Calendar.getInstance();
        when.setTimeInMillis(intent.getLongExtra("time", 0));
        assertEquals(6, when.get(Calendar.HOUR_OF_DAY));
        assertEquals(15, when.get(Calendar.MINUTE));
        // Whether or not 6:15 has passed today, the stored time must lie in the future.
        assertTrue(when.getTimeInMillis() > System.currentTimeMillis());

        // Edited and saved again: the row is updated, not inserted
        activity.wifiBox.setChecked(true);
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        assertEquals(1, db.countProfiles());
        // A ticked Wi-Fi box is stored as -1, as in row.
        assertEquals("-1", db.queryValues("SELECT WiFi FROM Profiles WHERE Profile = ?;", "Home").get(0));
    }

    @Test
    public void aSecondProfileAtTheSameTimeIsRefusedWithAMessage() {
        db.insertProfile(row("Home", 8, 0, 0, 0, 3, 2, 2, -1));
        ProfileActivity activity = open();
        nameDialog(activity, R.id.menu_new, "Work");
        yes();
        // Home already holds 8:00, so saving Work is refused with a toast naming Home and no row
        // is added; the toast is awaited because it appears asynchronously.
        activity.schedulePicker.setHour(8);
        activity.schedulePicker.setMinute(0);
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(1, db.countProfiles());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Home"));
    }

    @Test
    public void theRowLimitRefusesAFurtherProfileAndTellsTheUser() {
        db.insertProfile(row("Home", 7, 0, 0, 0, 3, 2, 2, -1));
        db.insertProfile(row("Work", 9, 0, 0, 0, 3, 2, 2, -1));
        // The table itself rejects a third row with a constraint error, and the screen refuses a
        // third name before any insert.
        try {
            db.insertProfile(row("Gym", 18, 0, 0, 0, 3, 2, 2, -1));
            throw new AssertionError("the database took a third row");
        } catch (SQLiteConstraintException expected) {
            assertEquals(2, db.countProfiles());
        }
        ProfileActivity activity = open();
        nameDialog(activity, R.id.menu_new, "Gym");
        yes();
        assertFalse(AppState.isNewProfile);
        assertTrue(text(latestDialog()).contains("Gym"));
    }

    @Test
    public void renameDeleteAndCancelSchedule() {
        db.insertProfile(row("Home", 7, 0, 0, 0, 3, 2, 2, -1));
        db.insertProfile(row("Work", 9, 0, 0, 0, 3, 2, 2, -1));
        ProfileActivity activity = open();
        // Selects the second row, which the rename then changes in place under ID 2.
        activity.selectProfile(1);
        ShadowLooper.idleMainLooper();
        nameDialog(activity, R.id.menu_rename, "Office");
        yes();
        assertEquals("Office", db.queryValues("SELECT Profile FROM Profiles WHERE ID = 2;", null).get(0));
        assertEquals("Office", activity.profileSpinner.getSelectedItem());

        // Saving sets the alarm that cancel must remove, while both rows stay.
        activity.saveProfile();
        assertEquals(1, profileAlarms(activity).size());
        shadowOf(activity).clickMenuItem(R.id.menu_cancel);
        yes();
        assertEquals(0, profileAlarms(activity).size());
        assertEquals(2, db.countProfiles());

        // Saved again so the delete has an alarm to clear as well as the row.
        activity.saveProfile();
        shadowOf(activity).clickMenuItem(R.id.menu_delete);
        assertTrue(text(latestDialog()).contains("Office"));
        yes();
        assertEquals(0, profileAlarms(activity).size());
        assertEquals(Arrays.asList("Home"), activity.loadProfileNames());
        assertEquals(View.VISIBLE, activity.mainTable.getVisibility());

        // Deleting the last profile empties the table and hides the form.
        shadowOf(activity).clickMenuItem(R.id.menu_delete);
        yes();
        assertEquals(0, db.countProfiles());
        assertEquals(View.GONE, activity.mainTable.getVisibility());
    }

    @Test
    public void leavingWithUnsavedChangesAsksToDiscard() {
        db.insertProfile(row("Home", 7, 0, 0, 0, 3, 2, 2, -1));
        ProfileActivity activity = open();
        activity.orientationBox.setChecked(true);
        // With a change pending, Back asks first; the negative answer keeps the activity open and
        // the change marked.
        activity.onBackPressed();
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(activity.isFinishing());
        assertTrue(activity.isModified());

        activity.orientationBox.setChecked(false);
        activity.orientationBox.setChecked(true);
        // Up navigation asks the same discard question, and yes finishes.
        activity.onSupportNavigateUp();
        assertEquals(context.getString(R.string.label_prompt_discard), text(latestDialog()));
        yes();
        assertTrue(activity.isFinishing());

        // With nothing changed, Back finishes at once.
        ProfileActivity unchanged = open();
        unchanged.onBackPressed();
        assertTrue(unchanged.isFinishing());
    }

    @Test
    public void theAlarmAppliesTheProfileSetsItAgainAndRunsTheSystemAction() throws Exception {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        db.insertProfile(row("Night", 22, 0, -1, -1, 2, 5, 3, 1));
        // The last queried value is dropped before the list goes to saveProfileGroup, which sets
        // the profile's alarm.
        List<String> saved = db.queryValues("SELECT * FROM Profiles;", null);
        PrefsUtil.saveProfileGroup(context, saved.subList(0, saved.size() - 1));
        PendingIntent alarm = profileAlarms().get(0);
        // Cancelled so any alarm found later can only have been set again by the receiver.
        alarms.cancel(alarm);

        // Copies the saved intent but stamps the current time, so the receiver treats it as on
        // time.
        Intent fired = new Intent(shadowOf(alarm).getSavedIntent()).putExtra("time", System.currentTimeMillis());
        new ProfileReceiver().onReceive(context, fired);
        // Waits on the alarm volume and the theme preference as signs the profile has been
        // applied.
        waitFor(() -> audio.getStreamVolume(AudioManager.STREAM_ALARM) == 5 && PrefsUtil.getInt(context, context.getString(R.string.code_pref_theme), 0) == 1);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_SYSTEM));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        // The stored timeout value 3 becomes 60000 ms here.
        assertEquals(60000, Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals(102, Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        assertTrue(((android.net.wifi.WifiManager) context.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());
        assertEquals(1, PrefsUtil.getInt(context, context.getString(R.string.code_pref_theme), 0));

        // Repeat is on, so the receiver must set the alarm again for a future time.
        waitFor(() -> !profileAlarms().isEmpty());
        Intent again = shadowOf(profileAlarms().get(0)).getSavedIntent();
        assertTrue(again.getLongExtra("time", 0) > System.currentTimeMillis());

        // The power action (position 1: reboot) runs 10 s later through su
        java.io.File log = new java.io.File(System.getenv("SU_LOG") != null ? System.getenv("SU_LOG") : "target/su.log");
        long before = log.exists() ? log.length() : 0;
        // Advancing the looper by 10 seconds releases the delayed power action.
        ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
        waitFor(() -> log.exists() && log.length() > before);
        String commands = new String(java.nio.file.Files.readAllBytes(log.toPath()));
        assertTrue(commands.substring((int) before).contains("reboot"));
    }

    @Test
    public void aLateOrInactiveAlarmChangesNothing() {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int volume = audio.getStreamVolume(AudioManager.STREAM_ALARM);
        // The requested alarm volume always differs from the current one, so any applied change
        // would show.
        Intent intent = new Intent("au.com.lorsaro.droidsetfree.action.PROFILE_RECEIVER")
                .putExtra("activate", true).putExtra("volumeAlarm", volume == 1 ? 2 : 1).putExtra("system", -1)
                .putExtra("time", System.currentTimeMillis() - 120000);
        // The first call is two minutes late and the second inactive; neither may change the
        // volume.
        new ProfileReceiver().onReceive(context, intent);
        new ProfileReceiver().onReceive(context, intent.putExtra("activate", false).putExtra("time", System.currentTimeMillis()));
        ShadowLooper.idleMainLooper();
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_ALARM));
    }

    @Test
    public void afterABootTheSchedulesAreSetAgainAndServicesStart() {
        db.insertProfile(row("Home", 7, 0, 0, 0, 3, 2, 2, -1));
        db.insertProfile(row("Work", 9, 0, -1, 0, 3, 2, 2, -1));
        // Boot must set one alarm per row, flag AppState.bootCompleted and start a service; names
        // are sorted because alarm order is not fixed.
        new BootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        List<String> names = new ArrayList<>();
        for (PendingIntent set : profileAlarms()) names.add(shadowOf(set).getSavedIntent().getStringExtra("profile"));
        names.sort(null);
        assertEquals(Arrays.asList("Home", "Work"), names);
        assertTrue(AppState.bootCompleted);
        assertNotNull(shadowOf(context).getNextStartedService());
    }

    @Test
    public void theServiceKeepsTheReceiverWhileProfilesAreEnabled() {
        // Starting the service registers its ProfileReceiver for the profile action, and
        // destroying it must unregister that same instance.
        ServiceController<ProfileService> service = Robolectric.buildService(ProfileService.class).create().startCommand(0, 1);
        android.content.BroadcastReceiver receiver = service.get().receiver;
        assertTrue(registered(receiver));
        service.destroy();
        assertFalse(registered(receiver));

        // With no rows profiles are disabled, and stopping the screen stops ProfileService.
        assertFalse(PrefsUtil.isProfileEnabled(context));
        Robolectric.buildActivity(ProfileActivity.class).setup().pause().stop();
        assertTrue(listed(false));

        // One row enables profiles; started services are cleared after setup so only a start made
        // on pause or stop counts.
        db.insertProfile(row("Home", 7, 0, 0, 0, 3, 2, 2, -1));
        assertTrue(PrefsUtil.isProfileEnabled(context));
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class).setup();
        shadowOf(context).clearStartedServices();
        controller.pause().stop();
        assertTrue(listed(true));
    }

    private boolean listed(boolean started) {
        Intent intent;
        // Drains the shadow's started or stopped queue, returning true on the first ProfileService
        // intent; entries read are consumed.
        while ((intent = started ? shadowOf(context).getNextStartedService() : shadowOf(context).getNextStoppedService()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(ProfileService.class.getName())) return true;
        }
        return false;
    }

    private boolean registered(android.content.BroadcastReceiver receiver) {
        for (ShadowApplication.Wrapper wrapper : shadowOf(context).getRegisteredReceivers()) {
            // Matches the receiver by identity, not just type, and needs the profile action in its
            // filter.
            if (wrapper.getBroadcastReceiver() == receiver && receiver instanceof ProfileReceiver
                    && wrapper.getIntentFilter().hasAction("au.com.lorsaro.droidsetfree.action.PROFILE_RECEIVER")) return true;
        }
        return false;
    }

    @Test
    public void outsideVolumeChangesMoveTheSliders() {
        db.insertProfile(row("Home", 7, 0, 0, 0, 3, 2, 2, -1));
        ProfileActivity activity = open();
        AudioService service = Robolectric.buildService(AudioService.class).create().startCommand(0, 1).get();
        // A system volume broadcast goes to AudioService, which passes it on; the alarm slider and
        // its text must follow to 4.
        context.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION")
                .putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_ALARM)
                .putExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", 4)
                .putExtra("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE", 2));
        ShadowLooper.idleMainLooper();
        service.onDestroy();
        assertEquals(4, activity.alarmSlider.getProgress());
        assertEquals("4/" + activity.getAlarmMax(), activity.alarmProgressText.getText().toString());
    }

    @Test
    public void volumeChangesStillMoveTheSlidersAfterTheScreenComesBack() {
        db.insertProfile(row("Home", 7, 0, 0, 0, 3, 2, 2, -1));
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class).setup();
        controller.pause().stop().restart().resume();
        // Sends the relayed broadcast directly, with stream and value under the app's extra keys,
        // after a stop and restart to show the screen still listens.
        context.sendBroadcast(new Intent(AudioService.class.getName())
                .putExtra(context.getString(R.string.code_intent_extra_audio_parcel_1), AudioManager.STREAM_ALARM)
                .putExtra(context.getString(R.string.code_intent_extra_audio_parcel_2), 4));
        ShadowLooper.idleMainLooper();
        assertEquals(4, controller.get().alarmSlider.getProgress());
    }

    @Test
    public void aTipPopupStandsWhereItsPlaceIsComputed() {
        ProfileActivity activity = open();
        int[] toolbar = new int[2];
        activity.findViewById(R.id.toolbar).getLocationOnScreen(toolbar);
        activity.showPopupHelp(new View(activity), "tip");
        View popup = shadowOf(context).getLatestPopupWindow().getContentView().getRootView();
        android.view.WindowManager.LayoutParams params = (android.view.WindowManager.LayoutParams) popup.getLayoutParams();
        // x equals the full display width and y lies 30 pixels below the toolbar's top on screen.
        assertEquals(context.getResources().getDisplayMetrics().widthPixels, params.x);
        assertEquals(toolbar[1] + 30, params.y);
    }

    @Test
    public void helpAndTheTipsTour() {
        ProfileActivity activity = open();
        shadowOf(activity).clickMenuItem(R.id.menu_help);
        yes();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());

        // Setting the tip preference starts the tour; each focus gain shows the next step.
        PrefsUtil.putBoolean(context, context.getString(R.string.code_pref_tip_profile), true);
        activity.onWindowFocusChanged(true);
        PopupWindow popup = shadowOf(context).getLatestPopupWindow();
        TextView tip = popup.getContentView().findViewById(R.id.tvPopup);
        assertEquals(context.getString(R.string.prof_new), tip.getText().toString());
        // Tapping a tip dismisses its popup.
        tip.performClick();
        assertFalse(popup.isShowing());
        // Four more focus gains reach the fifth popup, the cancel tip; the next two ask the
        // closing questions.
        for (int step = 1; step < 5; step++) activity.onWindowFocusChanged(true);
        tip = shadowOf(context).getLatestPopupWindow().getContentView().findViewById(R.id.tvPopup);
        assertEquals(context.getString(R.string.prof_cancel), tip.getText().toString());
        activity.onWindowFocusChanged(true);
        assertEquals(context.getString(R.string.tip_ask_1), text(latestDialog()));
        activity.onWindowFocusChanged(true);
        assertEquals(context.getString(R.string.tip_ask_2), text(latestDialog()));
        // The preference is off while the last question is open, and answering yes turns it back
        // on.
        assertFalse(PrefsUtil.getBoolean(context, context.getString(R.string.code_pref_tip_profile), false));
        yes();
        assertTrue(PrefsUtil.getBoolean(context, context.getString(R.string.code_pref_tip_profile), false));
    }
}
