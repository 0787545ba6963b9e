/*
 * Tests the security screen: turning device admin on and off through a confirm dialog and the
 * system's add-admin request, picking lock and wake gestures, and the action taken after too many
 * failed unlocks. Gesture choices depend on the sensors the phone reports and are stored in
 * default SharedPreferences, which the tests read with getInt. The failed-unlock action is checked
 * by the lines it adds to the su log. A sibling file next to that log, with ".deny" added to its
 * name, makes those runs write nothing. Many steps are asynchronous, so the helpers idle the main
 * looper or wait for a condition.
 */
package au.com.lorsaro.droidsetfree;

import static au.com.lorsaro.droidsetfree.SecurityTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import au.com.lorsaro.droidsetfree.receiver.DeviceAdministrationReceiver;
import au.com.lorsaro.droidsetfree.service.SensorService;
import tree.AppState;
import tree.DeviceAdmin;

/** Issue 8, jobs 1, 2, 3 and 7: the security screen, and the failed-unlock action it sets. */
@RunWith(RobolectricTestRunner.class)
public class SecurityScreenTest {
    /**
     * Short names for the dialog buttons that press() takes.
     */
    private static final int OK = DialogInterface.BUTTON_POSITIVE;
    private static final int CANCEL = DialogInterface.BUTTON_NEGATIVE;
    /**
     * When this file exists, su runs leave no lines in the log. Tests create it only to check the
     * action under that condition.
     */
    private final File deny = new File(suLog().getPath() + ".deny");

    @Before
    public void setUp() {
        // The file is deleted both before and after each test, so a failed test cannot leave it
        // behind for the next one.
        deny.delete();
        AppState.controlsEnabled = false;
        AppState.failedPasswordAttempts = 0;
    }

    @After
    public void tearDown() {
        deny.delete();
    }

    private SecurityActivity open() {
        SecurityActivity activity = Robolectric.buildActivity(SecurityActivity.class).setup().get();
        // The first layout reports each spinner's starting position to its listener, as on a phone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    /** A pick of the user: the spinner changes and its listener hears of it. */
    private static void select(Spinner spinner, int position) {
        // setSelection alone only reports the change to the listener after a later layout pass.
        // Calling the listener directly makes the screen store the pick now, and idle() then runs
        // any work it posted.
        spinner.setSelection(position);
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
        idle();
    }

    /** The window gains focus (back from a dialog or the system screen); the controls follow the admin state. */
    private static void focus(SecurityActivity activity, boolean enabled) {
        activity.onWindowFocusChanged(true);
        // When the controls should be enabled, the test also waits for the counter spinner to get
        // its adapter, because callers read the adapter's count next.
        waitFor(() -> activity.unlockCounterSpinner.isEnabled() == enabled && (!enabled || activity.unlockCounterSpinner.getAdapter() != null));
        assertEquals(enabled, activity.unlockCounterSpinner.isEnabled());
    }

    private static String message() {
        // Returns the message text of the newest dialog, so a test can tell which question it is
        // answering.
        return ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static List<String> startedServices(Activity activity) {
        List<String> names = new ArrayList<>();
        // getNextStartedService removes each intent as it returns it. The loop therefore empties
        // the queue, and a later call sees only services started after this one.
        for (Intent i = shadowOf(activity.getApplication()).getNextStartedService(); i != null; i = shadowOf(activity.getApplication()).getNextStartedService()) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    private static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    @Test
    public void activatesAndDeactivatesDeviceAdmin() {
        SecurityActivity activity = open();
        // Before admin is active, focusing the window leaves the counter spinner disabled.
        focus(activity, false);
        assertFalse(activity.deviceAdminCheckBox.isChecked());
        assertFalse(activity.unlockActionSpinner.isEnabled());

        activity.deviceAdminCheckBox.performClick();
        assertEquals(activity.getString(R.string.device_admin_activate), message());
        press(latestDialog(), OK);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The add-admin request is started for a result with request code 2405 and names the app's
        // own admin component.
        assertEquals(2405, request.requestCode);
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());
        assertEquals(DeviceAdmin.getAdminComponent(activity), request.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));

        // The user accepts in the system's screen.
        activateAdmin(activity);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertTrue(activity.deviceAdminCheckBox.isChecked());
        focus(activity, true);
        assertTrue(activity.unlockActionSpinner.isEnabled());
        // With admin active the counter spinner offers 4 choices and the action spinner offers 3.
        assertEquals(4, activity.unlockCounterSpinner.getAdapter().getCount());
        assertEquals(3, activity.unlockActionSpinner.getAdapter().getCount());

        // Clearing the box also asks first. Pressing OK removes the admin and unchecks the box.
        activity.deviceAdminCheckBox.performClick();
        press(latestDialog(), OK);
        assertFalse(DeviceAdmin.isAdminActive(activity));
        assertFalse(activity.deviceAdminCheckBox.isChecked());
    }

    @Test
    public void cancelledActivationLeavesTheBoxClear() {
        SecurityActivity activity = open();
        activity.deviceAdminCheckBox.performClick();
        // Cancelling the app's own dialog starts no system request and unchecks the box again.
        press(latestDialog(), CANCEL);
        assertFalse(activity.deviceAdminCheckBox.isChecked());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // Declined in the system's screen: the box shows the real state again.
        activity.deviceAdminCheckBox.performClick();
        press(latestDialog(), OK);
        // A RESULT_CANCELED from the system screen also leaves the box unchecked, because the box
        // follows the real admin state.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertFalse(activity.deviceAdminCheckBox.isChecked());
    }

    @Test
    public void choosesGesturesAndStoresTheirTuning() {
        // With both sensors every gesture is offered: 4 lock choices, with shake at index 3 and
        // face up at index 2 of the unlock list.
        addSensors(Sensor.TYPE_PROXIMITY, Sensor.TYPE_ACCELEROMETER);
        SecurityActivity activity = open();
        activateAdmin(activity);
        assertEquals(4, activity.lockSpinner.getAdapter().getCount());
        assertEquals(activity.getString(R.string.device_admin_screen_lock_shake), activity.lockSpinner.getAdapter().getItem(3));
        assertEquals(activity.getString(R.string.device_admin_screen_unlock_face_up), activity.unlockSpinner.getAdapter().getItem(2));
        // The tuning rows stay hidden until their gesture is chosen.
        assertFalse(shown(activity.lockShakeStrengthRow));

        // The spinner position itself is what gets stored, so shake is saved as 3.
        select(activity.lockSpinner, 3);
        assertEquals(3, getInt(R.string.code_screen_lock));
        assertTrue(shown(activity.lockShakeCountRow) && shown(activity.lockShakeStrengthRow) && shown(activity.lockShakeExpiryHeadingRow));
        assertFalse(shown(activity.lockWaveCountRow) || shown(activity.lockFaceRow));
        // With a gesture set the sensor service runs.
        assertTrue(startedServices(activity).contains(SensorService.class.getName()));

        // Moving a seek bar stores its value at once and shows it against the bar's maximum, here
        // 2500/3000.
        activity.lockShakeStrengthSeekBar.setProgress(2500);
        assertEquals(2500, getInt(R.string.code_lock_shake_strength));
        assertEquals("2500/3000", activity.lockShakeStrengthIndicator.getText().toString());
        activity.lockShakeCountSeekBar.setProgress(3);
        assertEquals(3, getInt(R.string.code_lock_shake_count));
        assertEquals("3/5", activity.lockShakeCountIndicator.getText().toString());

        // Position 1 is wave, which shows only the wave rows of the unlock side.
        select(activity.unlockSpinner, 1);
        assertEquals(1, getInt(R.string.code_screen_unlock));
        assertTrue(shown(activity.unlockWaveCountRow) && shown(activity.unlockWaveExpiryRow));
        assertFalse(shown(activity.unlockShakeCountRow) || shown(activity.unlockFaceRow));
        activity.unlockWaveExpirySeekBar.setProgress(4000);
        assertEquals(4000, getInt(R.string.code_unlock_wave_expiry));
        assertEquals("4000/5000", activity.unlockWaveExpiryIndicator.getText().toString());

        // The stored choices come back on the next visit.
        SecurityActivity again = open();
        activateAdmin(again);
        assertEquals(3, again.lockSpinner.getSelectedItemPosition());
        assertEquals(2500, again.lockShakeStrengthSeekBar.getProgress());
    }

    @Test
    public void gestureWithoutAdminAsksForItAndCancelGoesBackToManual() {
        // With only a proximity sensor, each list has two entries: manual at 0 and wave at 1.
        addSensors(Sensor.TYPE_PROXIMITY);
        SecurityActivity activity = open();
        // Only the proximity sensor: manual and wave.
        assertEquals(2, activity.lockSpinner.getAdapter().getCount());
        assertEquals(2, activity.unlockSpinner.getAdapter().getCount());
        // Choosing a gesture stores it and shows its rows even without admin. It then asks to
        // activate admin.
        select(activity.lockSpinner, 1);
        assertEquals(1, getInt(R.string.code_screen_lock));
        assertTrue(shown(activity.lockWaveCountRow));
        assertEquals(activity.getString(R.string.device_admin_activate), message());
        press(latestDialog(), CANCEL);
        // The reset after cancel is posted, so the looper runs for 100 ms before the test checks
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Cancelling sets the spinner back to manual and stores 0 again, which hides the wave
        // rows.
        assertEquals(0, activity.lockSpinner.getSelectedItemPosition());
        assertEquals(0, getInt(R.string.code_screen_lock));
        assertFalse(shown(activity.lockWaveCountRow));
    }

    @Test
    public void boundPersistentServiceStartsTheGestureService() {
        addSensors(Sensor.TYPE_PROXIMITY);
        // The gesture is stored before create, so the activity finds one already set when it
        // starts.
        putInt(R.string.code_screen_lock, 1);
        ActivityController<SecurityActivity> controller = Robolectric.buildActivity(SecurityActivity.class).create();
        // Admin is activated on the activity's own context between create and start, which is when
        // the activity checks the state.
        activateAdmin(controller.get());
        controller.start();
        idle();
        // Starting the screen binds one connection and starts SensorService. Stopping it leaves no
        // bound connection.
        assertEquals(1, shadowOf(controller.get().getApplication()).getBoundServiceConnections().size());
        assertTrue(startedServices(controller.get()).contains(SensorService.class.getName()));
        controller.stop();
        assertTrue(shadowOf(controller.get().getApplication()).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void persistentServiceIsBoundAgainWhenTheScreenComesBack() {
        ActivityController<SecurityActivity> controller = Robolectric.buildActivity(SecurityActivity.class).setup();
        // After a full stop and restart, exactly one connection is bound, so the restart does not
        // add a second one.
        controller.pause().stop().restart().resume();
        assertEquals(1, shadowOf(controller.get().getApplication()).getBoundServiceConnections().size());
    }

    @Test
    public void noSensorsLeaveManualOnly() {
        SecurityActivity activity = open();
        // With no sensors only manual is offered in both lists.
        assertEquals(1, activity.lockSpinner.getAdapter().getCount());
        assertEquals(1, activity.unlockSpinner.getAdapter().getCount());
    }

    @Test
    @Config(shadows = SecurityTestSupport.FailedAttemptsShadow.class)
    public void failedUnlockLimitRunsTheChosenAction() {
        SecurityActivity activity = open();
        activateAdmin(activity);
        focus(activity, true);
        select(activity.unlockCounterSpinner, 1);   // 2 attempts
        select(activity.unlockActionSpinner, 2);    // reboot
        // The spinner positions are stored as they are: counter position 1 and action position 2.
        assertEquals(1, getInt(R.string.code_unlock_try));
        assertEquals(2, getInt(R.string.code_unlock_action));

        // The su log keeps lines from earlier tests, so only lines after this count are examined.
        int before = suLines().size();
        // The first failure is below the limit of 2, so no reboot line is written yet.
        passwordFailed(1);
        assertFalse(suLinesAfter(before).contains("reboot"));
        passwordFailed(2);
        assertTrue(suLinesAfter(before).toString(), suLinesAfter(before).contains("reboot"));
    }

    @Test
    @Config(shadows = SecurityTestSupport.FailedAttemptsShadow.class)
    public void failedUnlockActionNeedsRootAndAnAction() throws Exception {
        // The receiver runs with the application context, so activating admin there is enough.
        activateAdmin();
        putInt(R.string.code_unlock_try, 1);
        // Action 0 means no action, so even a failure count above the limit writes no reboot line.
        putInt(R.string.code_unlock_action, 0);
        int before = suLines().size();
        passwordFailed(2);
        assertFalse(suLinesAfter(before).contains("reboot -p"));
        putInt(R.string.code_unlock_action, 1);
        // With the deny file present, the run adds no su lines at all.
        deny.createNewFile();
        before = suLines().size();
        passwordFailed(2);
        assertTrue(suLinesAfter(before).isEmpty());
        // The baseline is not reset, which is correct because the denied run wrote nothing. This
        // time "reboot -p" appears.
        deny.delete();
        passwordFailed(2);
        assertTrue(suLinesAfter(before).contains("reboot -p"));
    }

    /** The system tells the admin receiver that the screen was unlocked wrongly, the count-th time. */
    private static void passwordFailed(int count) {
        // The shadow must report the count before the event, because the receiver reads it while
        // it handles the event.
        SecurityTestSupport.FailedAttemptsShadow.attempts = count;
        new DeviceAdministrationReceiver().onReceive(context(), new Intent(DeviceAdminReceiver.ACTION_PASSWORD_FAILED)
                .putExtra(Intent.EXTRA_USER, Process.myUserHandle()));
    }

    @Test
    public void helpOpensTheSecurityPage() {
        SecurityActivity activity = open();
        // The help menu item asks first. After OK it opens the screen lock help page with
        // ACTION_VIEW.
        shadowOf(activity).clickMenuItem(R.id.menu_help);
        press(latestDialog(), OK);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertNotNull(browser);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(activity.getString(R.string.html_site_screen_lock_unlock)), browser.getData());
    }
}
