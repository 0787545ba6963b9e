/*
 * Tests of GpsActivity, which chooses how location is switched, of GpsService and of the
 * SettingActivity chooser. Root access is simulated through the su log file from the support class
 * and a sibling ".deny" file. When the .deny file exists, the screen behaves as if there is no
 * root. Static AppState fields are reset before each test so one test's choices cannot carry into
 * the next. The main flow picks a method, presses OK, answers the location permission request, and
 * then checks the stored preferences and the encoded command written to the su log.
 */
package au.com.lorsaro.droidsetfree;

import static au.com.lorsaro.droidsetfree.SettingScreensSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.ListView;

import au.com.lorsaro.droidsetfree.service.GpsService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import tree.AppState;
import tree.GpsUtils;
import tree.PrefsUtil;

/** Issue 7, jobs 4 and 5: the location screen, GpsService, and the chooser (SettingActivity). */
@RunWith(RobolectricTestRunner.class)
public class GpsScreenTest {
    /**
     * The deny marker is the su log path plus ".deny". It is deleted in both setUp and tearDown so
     * only the test that creates it runs without root.
     */
    private final File deny = new File(suLog().getPath() + ".deny");

    @Before
    public void setUp() {
        // These static fields keep their values between tests in the same run, so each one is
        // reset to its starting value.
        AppState.restartPending = false;
        deny.delete();
        AppState.originalMethod = AppState.savedMethod = 0;
        AppState.rememberChoice = AppState.gpsAutoChoice = false;
    }

    @After
    public void tearDown() {
        deny.delete();
    }

    private GpsActivity open() {
        return Robolectric.buildActivity(GpsActivity.class).setup().get();
    }

    private int pref(int key) {
        // -9 marks a key that was never stored, which the cancel test relies on.
        return PrefsUtil.getInt(app(), app().getString(key), -9);
    }

    /** Picks a method and ticks "remember" as a user does. */
    private void choose(GpsActivity activity, int method) {
        activity.methodSpinner.setSelection(method);
        // The listener is called directly so the choice reaches the activity at once, the same way
        // a user's pick does.
        activity.methodSpinner.getOnItemSelectedListener().onItemSelected(activity.methodSpinner, null, method, method);
        // Ticking "remember" stores the gps choice flag, which the first test checks.
        activity.rememberCheck.performClick();
    }

    @Test
    public void okAsksForLocationThenStoresAndAppliesThroughRoot() throws Exception {
        GpsActivity activity = open();
        // The spinner offers four methods. OK stays disabled until a method is chosen.
        assertEquals(4, activity.methodSpinner.getAdapter().getCount());
        assertTrue(activity.rememberCheck.isEnabled());
        assertFalse(activity.okButton.isEnabled());
        choose(activity, 1);
        assertTrue(activity.okButton.isEnabled());
        assertTrue(PrefsUtil.getBoolean(app(), app().getString(R.string.code_gps_choice), false));

        activity.okButton.performClick();
        // OK does not apply the choice yet. It requests fine location with request code 1 and
        // keeps the screen open.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        assertFalse(activity.isFinishing());

        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A granted answer finishes the screen and stores method 1, both as the auto method and as
        // the gps method.
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(activity.isFinishing());
        assertEquals(1, pref(R.string.code_gps_auto));
        assertEquals(1, pref(R.string.code_gps_method));
        // The expected command is built by GpsUtils from the current GPS state. The root write
        // happens in the background, so the test polls the su log for it.
        String command = GpsUtils.getEncodedGpsMethod(app(), GpsUtils.isGpsEnabled(app()));
        waitFor(() -> suHas(command));
        assertTrue(suHas(command));
    }

    /**
     * The su log is read as UTF-8 and split into lines, and the command must match one whole line.
     * A read error becomes an AssertionError that carries its cause.
     */
    private boolean suHas(String command) {
        try {
            return suLog().exists() && Arrays.asList(new String(Files.readAllBytes(suLog().toPath()),
                    StandardCharsets.UTF_8).split("\n")).contains(command);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void cancelLongPressAndHelp() {
        GpsActivity activity = open();
        // A long press on the logo opens the system location settings page directly.
        assertTrue(activity.logoView.performLongClick());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted().getAction());
        activity.helpButton.performClick();
        // Help starts nothing until its dialog's positive button is pressed. idle runs the posted
        // work that then starts the browser.
        assertNull(nextStarted());
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());

        // After picking method 2, cancelling and confirming finishes the screen without storing
        // any method, so the preference stays at -9.
        choose(activity, 2);
        activity.cancelButton.performClick();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(-9, pref(R.string.code_gps_method));
    }

    @Test
    public void withoutRootTheChoiceIsOff() throws Exception {
        // The deny file exists before the screen opens, so root is reported as missing and every
        // control is disabled.
        deny.createNewFile();
        GpsActivity activity = open();
        assertFalse(AppState.rooted);
        assertFalse(activity.rememberCheck.isEnabled());
        assertFalse(activity.methodSpinner.isEnabled());
        assertFalse(activity.okButton.isEnabled());
    }

    @Test
    public void gpsServiceReportsLocationModeChanges() {
        // Turning on notify-all, and starting the service with flags 0 and start id 1, lets each
        // location mode change produce a status text.
        PrefsUtil.putBoolean(app(), app().getString(R.string.code_pref_notify_all), true);
        Robolectric.buildService(GpsService.class).create().startCommand(0, 1);
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);

        // The shadow's location state is set before the broadcast so the service reads the new
        // mode when the broadcast arrives.
        shadowOf(manager).setLocationEnabled(true);
        app().sendBroadcast(new Intent(LocationManager.MODE_CHANGED_ACTION));
        idle();
        String on = app().getString(R.string.gps_enable);
        waitFor(() -> on.equals(statusText()));
        assertEquals(on, statusText());

        shadowOf(manager).setLocationEnabled(false);
        // Both the location switch and the GPS provider are turned off before the broadcast that
        // should report "disabled".
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        app().sendBroadcast(new Intent(LocationManager.MODE_CHANGED_ACTION));
        idle();
        String off = app().getString(R.string.gps_disable);
        waitFor(() -> off.equals(statusText()));
        assertEquals(off, statusText());
    }

    private SettingActivity chooser(int setting) {
        // The setting code travels as an intent extra. In these tests 1 is location, 3 is
        // auto-sync and 2 starts nothing.
        Intent intent = new Intent(app(), SettingActivity.class)
                .putExtra(app().getString(R.string.code_intent_extra_setting), setting);
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    private Intent pick(int setting, int row) {
        SettingActivity activity = chooser(setting);
        ListView list = activity.list;
        // Each chooser has two rows: row 0 opens the app's own screen and row 1 opens the system
        // settings page.
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, row, row);
        assertTrue(activity.isFinishing());
        return nextStarted();
    }

    @Test
    public void chooserOpensTheAppsScreenOrTheSystemPage() {
        assertEquals(GpsActivity.class.getName(), pick(1, 0).getComponent().getClassName());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, pick(1, 1).getAction());
        assertEquals(AutoSyncActivity.class.getName(), pick(3, 0).getComponent().getClassName());
        assertEquals(Settings.ACTION_SYNC_SETTINGS, pick(3, 1).getAction());
        // For setting 2, row 0 still finishes the chooser but starts no activity, so nextStarted
        // returns null.
        assertNull(pick(2, 0));
    }
}
