/*
 * Drives the main screen under Robolectric and checks what each control does: toggles change
 * device settings, long presses and buttons open screens, and the menu, log and tips tour work as
 * intended. Each test sets system settings, preferences and the su stub's deny marker first, then
 * opens a fresh MainActivity through open() and clicks views. It checks results through three
 * channels: the su command log the root path appends to, intents taken one at a time from the
 * shadow activity's queue, and the latest dialog or popup. Static AppState and ActivityHolder
 * fields persist between tests, so setUp resets them before every test.
 */
package au.com.lorsaro.droidsetfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DeviceAdminInfo;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import au.com.lorsaro.droidsetfree.receiver.DeviceAdministrationReceiver;
import au.com.lorsaro.droidsetfree.service.FlightService;
import au.com.lorsaro.droidsetfree.service.WifiService;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import tree.AppState;
import tree.AsyncTaskHelper;
import tree.AutoAnswerManager;
import tree.AutoSyncUtil;
import tree.WifiStateTask;

/** Issue 4: the main screen (toggles, long presses, buttons, menu, log, tips, permission denials). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends TestSupport {
    /**
     * Robolectric's application; every preference, setting, notification and started-service check
     * below goes through it, so MainActivity and the test read the same state.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    /**
     * Marker file beside the su log. Tests that create it get the no-root behaviour (system
     * screens open and root features are off). setUp and tearDown delete it, so every test starts
     * with root available.
     */
    private final File deny = new File(suLog().getPath() + ".deny");
    /**
     * Set by open() or by a test that builds the activity itself; helpers such as toggle, log and
     * started read from it, so they need an activity to be open first.
     */
    private MainActivity main;

    /**
     * Runs before every test so that state left by another test (deny marker, tip flag, held
     * activity) cannot change what this one sees.
     */
    @Before
    public void setUp() {
        // Deletes any marker left by a test that failed before tearDown ran, so root is the
        // default here.
        deny.delete();
        // Grants these up front so opening the screen does not stop on a permission request. The
        // device-button case later denies phone state on purpose to see that request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE);
        // tipShown is static and shared across tests. Without this reset, a tour finished earlier
        // would keep the tips tour from showing.
        AppState.tipShown = false;
        // A screen left open by an earlier test class is not one this test restarts.
        tree.ActivityHolder.getInstance().activity = null;
    }

    @After
    public void tearDown() {
        // Removes the marker so a later test class does not start without root.
        deny.delete();
    }

    // ---- helpers ----


    private List<String> su() throws Exception {
        // Gives an empty list when the stub has not written the log yet, so callers can take
        // size() before any su call.
        return suLog().exists() ? Files.readAllLines(suLog().toPath()) : new ArrayList<>();
    }


    /** Lets pending background tasks finish. */
    private static void settle() {
        // A one-slot array because the lambda can only change a captured value through a
        // reference.
        int[] n = {0};
        // The condition turns true only on its 26th check, so this uses waitFor's polling as a
        // fixed pause rather than waiting for a real state.
        waitFor(() -> ++n[0] > 25);
    }

    private void put(int key, boolean value) {
        // commit() writes synchronously, so the value is in place before the next open() or click
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(key), value).commit();
    }

    private void put(int key, int value) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt(app.getString(key), value).commit();
    }

    private boolean pref(int key) {
        // Gives false for a key that was never set, the same as an explicit false.
        return PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(key), false);
    }

    private MainActivity open() {
        // setup() takes the activity through create, start, resume and visible. The settle and
        // drain that follow let its start-up tasks finish and discard the screens they opened, so
        // the first next() sees only what the test's own click starts.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        drain();
        return main;
    }

    private void drain() {
        // started() removes one queued intent per call, so the empty body is enough: the loop ends
        // when the queue is empty.
        while (started() != null) {
            // Drop what the start opened.
        }
    }

    private ToggleButton toggle(int id) {
        return main.findViewById(id);
    }

    private String log() {
        // The status view holds the whole on-screen log; checks use contains() because earlier
        // lines stay in it.
        return ((TextView) main.findViewById(R.id.tvStatus)).getText().toString();
    }

    /** Waits for the next screen started by the main screen; gives its class, else its action. */
    private String next() {
        Intent[] started = new Intent[1];
        // The assignment inside the condition keeps the intent that ended the wait. Because
        // started() also removes it from the queue, each call to next() sees a different screen.
        waitFor(() -> (started[0] = started()) != null);
        // Fails with a clear message when nothing was started within waitFor's limit, instead of a
        // NullPointerException on the next line.
        assertNotNull("nothing started", started[0]);
        // An explicit intent gives its class name, for example SettingActivity's. A system screen
        // has no component, so its action is used, for example
        // Settings.ACTION_LOCATION_SOURCE_SETTINGS.
        return started[0].getComponent() != null ? started[0].getComponent().getClassName() : started[0].getAction();
    }

    private static AlertDialog dialog() {
        // The cast holds because the screen builds its dialogs with the support AlertDialog. Gives
        // null when no dialog has been shown since Robolectric reset.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(int which) {
        // Clicks the button on the latest dialog only, so a test must press before another dialog
        // appears.
        dialog().getButton(which).performClick();
        // Runs the tasks the click posted to the main looper, such as the dismiss or the next
        // dialog, before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(AlertDialog dialog) {
        // The support library's title view id; the framework's own title id would find nothing in
        // this dialog.
        return ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    /** The next screen started, leaving out the permission requests. */
    private Intent started() {
        Intent intent = shadowOf(main).getNextStartedActivity();
        // A requestPermissions call shows up in the queue as an intent with this action. Skipping
        // such intents lets permission requests and real screens be checked separately, through
        // getLastRequestedPermission.
        while (intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            intent = shadowOf(main).getNextStartedActivity();
        }
        return intent;
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private Set<String> startedServices() {
        Set<String> names = new HashSet<>();
        // Removes every queued service intent. A later call therefore reports only services
        // started after this one, which is why the results test calls it once to clear the queue.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            // The greedy pattern removes everything up to the last dot, so
            // "au.com.lorsaro.droidsetfree.service.WifiService" becomes "WifiService".
            names.add(i.getComponent().getClassName().replaceAll(".*\\.", ""));
        }
        return names;
    }

    /** Runs the click and gives the su lines it added, after its task had time to finish. */
    private List<String> suAfter(View view) throws Exception {
        // Counts lines before the click so only the commands this click caused are returned. This
        // relies on the log only growing.
        int before = su().size();
        view.performClick();
        settle();
        List<String> lines = su();
        return lines.subList(before, lines.size());
    }

    // ---- job 1 ----

    @Test
    public void opensAfterTheAgreementWithTheDeviceStatesAndItsServices() throws Exception {
        // Turns every setting on so each toggle must read the device state rather than default to
        // checked.
        wifi.setWifiEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 1);
        ContentResolver.setMasterSyncAutomatically(true);
        Settings.Global.putInt(resolver, Settings.Global.AIRPLANE_MODE_ON, 1);
        Settings.Secure.putInt(resolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        AppState.usbAvailable = true;
        // A USB connection with tether state 1, which the assertions below expect to show as a
        // checked, enabled tether toggle.
        AppState.usbTetherState = 1;

        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        agreement.findViewById(R.id.btnAccept).performClick();
        // Starts MainActivity with the intent the agreement screen fired, so this opens the app
        // the same way a user does after accepting.
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(agreement).getNextStartedActivity()).setup().get();
        settle();

        for (int id : new int[]{R.id.btnWifi, R.id.btnBluetooth, R.id.btnRotate, R.id.btnSync, R.id.btnPlane, R.id.btnGps, R.id.btnUsbTether}) {
            // The resource entry name is the failure message, so a failure names the toggle that
            // was wrong.
            assertTrue(main.getResources().getResourceEntryName(id), toggle(id).isChecked());
        }
        // Root (stubs/su) and a USB connection allow tethering and the power menu.
        assertTrue(toggle(R.id.btnUsbTether).isEnabled());
        // The power menu button is enabled only with root, as the second half of this test
        // confirms with the deny marker.
        assertTrue(main.findViewById(R.id.btnSystem).isEnabled());
        // No Bluetooth network on this device: its toggle is disabled.
        assertFalse(toggle(R.id.btnBluetooth).isEnabled());
        // Drains the queue of services started while the screen opened; other service names in the
        // set do not fail the check.
        Set<String> services = startedServices();
        for (String name : new String[]{"AudioService", "GpsService", "ScreenBrightnessService", "WifiService", "SyncService"}) {
            assertTrue(name + " in " + services, services.contains(name));
        }

        // Without Wi-Fi, sync and root the toggles follow and the root features are off.
        wifi.setWifiEnabled(false);
        ContentResolver.setMasterSyncAutomatically(false);
        // Opens a second screen without root; open() drops the screens its start opened so they do
        // not leak into later checks.
        deny.createNewFile();
        open();
        assertFalse(toggle(R.id.btnWifi).isChecked());
        assertFalse(toggle(R.id.btnSync).isChecked());
        assertFalse(toggle(R.id.btnUsbTether).isEnabled());
        assertFalse(main.findViewById(R.id.btnSystem).isEnabled());
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void tabletLayoutDescribesEachSetting() throws Exception {
        // Without root, the system entry's text must say the feature is not available.
        deny.createNewFile();
        open();
        assertTrue(main.findViewById(R.id.svFunction) != null && main.findViewById(R.id.hsvFunction) == null);
        assertTrue(((TextView) main.findViewById(R.id.tvWifi)).getText().toString().startsWith(app.getString(R.string.h_wifi)));
        String system = ((TextView) main.findViewById(R.id.tvSystem)).getText().toString();
        assertTrue(system, system.contains(app.getString(R.string.system_not_available)));
    }

    // ---- jobs 2 and 10 ----

    @Test
    public void wifiToggleSwitchesWifiAndTheLogAndNotificationSaySo() {
        // Turns on change notifications and the app's service flag, which the notification checks
        // below rely on.
        put(R.string.code_pref_notify_all, true);
        put(R.string.code_app_service_active, true);
        wifi.setWifiEnabled(true);
        open();
        // Creates and starts WifiService by hand, with start id 1, so the state-change broadcast
        // below has a running service to handle it.
        Robolectric.buildService(WifiService.class).create().startCommand(0, 1);

        toggle(R.id.btnWifi).performClick();
        // The toggle changes Wi-Fi off the main thread, so the check waits for the new state
        // before asserting.
        waitFor(() -> !wifi.isWifiEnabled());
        assertFalse(wifi.isWifiEnabled());
        // The system reports the change; the screen logs it and its toggle follows.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        String off = app.getString(R.string.wifi_state_off);
        waitFor(() -> log().contains(off));
        assertTrue(log(), log().contains(off));
        assertFalse(toggle(R.id.btnWifi).isChecked());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Checks only that a notification with this id was posted.
        assertNotNull(shadowOf(notifications).getNotification(1407));
        // The persistent notification shows the last change logged.
        String state = shadowOf(notifications).getNotification(tree.PrefsUtil.PERSISTENT_NOTIFICATION_ID)
                .extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        // The log's last line has the form "[time] text", so ending with "] " + state shows that
        // the notification text equals the newest log entry.
        assertTrue(state + " / " + log(), log().trim().endsWith("] " + state));

        toggle(R.id.btnWifi).performClick();
        waitFor(wifi::isWifiEnabled);
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void wifiToggleEndsWhenTheSystemRefusesTheChange() throws Exception {
        // Runs once with Wi-Fi off and once with it on, so the refusal is checked in both
        // directions.
        for (boolean enabled : new boolean[] {false, true}) {
            // Wi-Fi must be modifiable to set the starting state; making it unmodifiable
            // afterwards makes every change the task tries fail.
            shadowOf(wifi).setWifiModifiable(true);
            wifi.setWifiEnabled(enabled);
            shadowOf(wifi).setWifiModifiable(false);
            WifiStateTask task = new WifiStateTask(app);
            AsyncTaskHelper.executeTask(task);
            // The task must finish within five seconds; a timeout throws and fails the test, so
            // this shows the task ends instead of retrying forever.
            task.get(5, TimeUnit.SECONDS);
            // The refused change leaves the state as it was.
            assertEquals(enabled, wifi.isWifiEnabled());
        }
    }

    // ---- job 3 ----

    @Test
    public void dataPlaneAndTetherUseRootWhenThereIsRoot() throws Exception {
        // A ready SIM, so the mobile data toggle has a network to act on.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
        Settings.Global.putInt(resolver, Settings.Global.AIRPLANE_MODE_ON, 0);
        open();

        List<String> data = suAfter(toggle(R.id.btnNetwork));
        // "su -c id" is the root check, so at least one other su command shows the data switch
        // itself ran through root.
        assertTrue(data.toString(), data.stream().anyMatch(l -> l.startsWith("su -c ") && !l.equals("su -c id")));
        // With root, no system settings screen is opened for data.
        assertNull(started());

        List<String> plane = suAfter(toggle(R.id.btnPlane));
        // Root mode sets the global setting directly, then broadcasts the airplane-mode change
        // itself.
        assertTrue(plane.toString(), plane.contains("settings put global airplane_mode_on 1"));
        assertTrue(plane.contains("am broadcast -a android.intent.action.AIRPLANE_MODE --ez state 1"));

        // The tethering call's names are hidden strings that stay encoded here, so with root the
        // call fails after the root check and the screen says the function is unsupported.
        List<String> tether = suAfter(toggle(R.id.btnUsbTether));
        assertTrue(tether.toString(), tether.contains("su -c id"));
        waitFor(() -> dialog() != null && dialog().isShowing());
        assertEquals(app.getString(R.string.msg_unsupport_function), message(dialog()));
        // The failure ends in a message only; no settings screen opens as a fallback.
        assertNull(started());

        // The system's report of the airplane mode change is worded as the app's own.
        Robolectric.buildService(FlightService.class).create().startCommand(0, 1);
        // The setting is changed before the broadcast, because the broadcast here carries no state
        // extra.
        Settings.Global.putInt(resolver, Settings.Global.AIRPLANE_MODE_ON, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
        String on = app.getString(R.string.flight_mode_on);
        waitFor(() -> log().contains(on));
        assertTrue(log(), log().contains(on));
    }

    @Test
    public void dataPlaneAndTetherOpenTheSystemScreensWithoutRoot() throws Exception {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
        // Without root each control falls back to a system screen; next() gives the action, or the
        // class for the explicit tether intent.
        deny.createNewFile();
        open();
        toggle(R.id.btnNetwork).performClick();
        assertEquals(Settings.ACTION_DATA_ROAMING_SETTINGS, next());
        toggle(R.id.btnPlane).performClick();
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, next());
        toggle(R.id.btnUsbTether).performClick();
        assertEquals("com.android.settings.TetherSettings", next());
    }

    // ---- jobs 4 and 13 ----

    @Test
    public void gpsAsksForLocationThenOpensTheChosenPath() {
        // Gps method 1 makes the granted case below open the app's setting page rather than the
        // choice dialog.
        put(R.string.code_gps_method, 1);
        open();
        toggle(R.id.btnGps).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // Request code 4 is the one the screen uses for location. The result callbacks below must
        // pass the same code to reach the GPS path.
        assertEquals(4, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION), Arrays.asList(request.requestedPermissions));

        // Denied: the explanation dialog.
        main.onRequestPermissionsResult(4, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // A denied result shows the explanation dialog naming the location permission, and opens
        // no screen.
        assertEquals(app.getString(R.string.perm_deny), title(dialog()));
        assertTrue(message(dialog()).contains(app.getString(R.string.perm_type_location)));
        press(DialogInterface.BUTTON_POSITIVE);

        // Granted, no remembered choice yet (root): the app's setting page for GPS.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.onRequestPermissionsResult(4, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent setting = started();
        assertEquals(SettingActivity.class.getName(), setting.getComponent().getClassName());
        // Extra 1 selects which setting page SettingActivity shows; -1 as the default makes a
        // missing extra fail the assertion.
        assertEquals(1, setting.getIntExtra(app.getString(R.string.code_intent_extra_setting), -1));

        // The choice dialog: remember it, answer No -> system location settings.
        put(R.string.code_gps_method, 0);
        // High-accuracy mode means location is on, so the toggle asks whether to turn off
        // automatically (gps_action_disable_auto).
        Settings.Secure.putInt(resolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        toggle(R.id.btnGps).performClick();
        AlertDialog choice = dialog();
        assertEquals(app.getString(R.string.gps_action_disable_auto), title(choice));
        // Ticking the checkbox before answering stores the answer, so the preference below becomes
        // true.
        choice.findViewById(R.id.cbCustom).performClick();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(pref(R.string.code_gps_choice));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, next());
        // Remembered "No": straight to the location settings.
        toggle(R.id.btnGps).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, next());

        // Not remembered, Yes with method 0 -> the app's GPS screen.
        put(R.string.code_gps_choice, false);
        toggle(R.id.btnGps).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(GpsActivity.class.getName(), next());
    }

    @Test
    public void gpsWithoutRootOpensTheLocationSettings() throws Exception {
        // Without root the toggle goes straight to the system location settings, with no
        // permission request or dialog.
        deny.createNewFile();
        open();
        toggle(R.id.btnGps).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, next());
    }

    // ---- job 5 ----

    @Test
    public void bluetoothRotationAndSyncChangeAndTheTogglesFollow() {
        // Gives the device a connected Bluetooth network; without one the Bluetooth toggle stays
        // disabled, as the first test shows.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_BLUETOOTH,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_BLUETOOTH, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0);
        ContentResolver.setMasterSyncAutomatically(false);
        open();
        assertTrue(toggle(R.id.btnBluetooth).isEnabled());

        toggle(R.id.btnBluetooth).performClick();
        waitFor(() -> BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        // Called directly because the shadow adapter sends no state broadcast; this makes the
        // screen read the adapter state again.
        main.onBluetoothChanged();
        assertTrue(toggle(R.id.btnBluetooth).isChecked());

        toggle(R.id.btnRotate).performClick();
        waitFor(() -> Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0) == 1);
        assertEquals(1, Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0));
        // The rotation toggle follows the setting without any callback.
        assertTrue(toggle(R.id.btnRotate).isChecked());

        toggle(R.id.btnSync).performClick();
        waitFor(ContentResolver::getMasterSyncAutomatically);
        assertTrue(ContentResolver.getMasterSyncAutomatically());
        toggle(R.id.btnSync).performClick();
        waitFor(() -> !ContentResolver.getMasterSyncAutomatically());
        assertFalse(ContentResolver.getMasterSyncAutomatically());
        // Updates the toggle from the system sync state, as the sync observer would; after two
        // clicks, sync is off again.
        main.onSyncChanged();
        assertFalse(toggle(R.id.btnSync).isChecked());
    }

    @Test
    public void rotationWithoutWriteAccessOpensTheWriteSettingsScreen() {
        // MODE_ERRORED denies write-settings access, so the toggle cannot change rotation.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0);
        open();
        toggle(R.id.btnRotate).performClick();
        // The screen sends the user to grant access instead of changing the setting.
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, next());
        settle();
        // After settle, rotation is still 0 and the toggle is unchecked, so nothing was written
        // despite the click.
        assertEquals(0, Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0));
        assertFalse(toggle(R.id.btnRotate).isChecked());
    }

    // ---- job 6 ----

    @Test
    public void longPressesOpenTheMatchingSettings() {
        open();
        // Each row pairs a view with what a long press must open: a system settings action, or a
        // class name when the screen opens an explicit intent.
        Object[][] cases = {
                {R.id.btnPlane, Settings.ACTION_AIRPLANE_MODE_SETTINGS},
                {R.id.btnGps, Settings.ACTION_LOCATION_SOURCE_SETTINGS},
                {R.id.btnDevice, Settings.ACTION_DEVICE_INFO_SETTINGS},
                {R.id.btnRingerMode, Settings.ACTION_SOUND_SETTINGS},
                {R.id.btnVolume, Settings.ACTION_SOUND_SETTINGS},
                {R.id.btnRotate, Settings.ACTION_DISPLAY_SETTINGS},
                {R.id.btnScreenBrightness, Settings.ACTION_DISPLAY_SETTINGS},
                {R.id.btnScreenTimeout, Settings.ACTION_DISPLAY_SETTINGS},
                {R.id.btnScreenLock, DevicePolicyManager.ACTION_SET_NEW_PASSWORD},
                {R.id.btnUsbTether, "com.android.settings.TetherSettings"},
                {R.id.btnSecurity, SecurityActivity.class.getName()},
                {R.id.tvStatus, LogActivity.class.getName()},
                {R.id.svStatus, LogActivity.class.getName()},
        };
        for (Object[] c : cases) {
            // performLongClick returns true only when a long-click listener handled the press.
            assertTrue(main.findViewById((Integer) c[0]).performLongClick());
            // The resource entry name is the failure message, so a failure names the view.
            assertEquals(main.getResources().getResourceEntryName((Integer) c[0]), c[1], next());
        }
        assertTrue(main.findViewById(R.id.btnSync).performLongClick());
        Intent sync = started();
        assertEquals(SettingActivity.class.getName(), sync.getComponent().getClassName());
        // The sync long press opens the app's own setting page, selected by extra 3.
        assertEquals(3, sync.getIntExtra(app.getString(R.string.code_intent_extra_setting), -1));
        // Bluetooth settings only while a Bluetooth network exists.
        assertTrue(main.findViewById(R.id.btnBluetooth).performLongClick());
        // This test set no Bluetooth network, so the press is handled but opens nothing.
        assertNull(started());
    }

    // ---- job 7 ----

    @Test
    public void actionButtonsOpenTheirScreens() {
        open();
        // Each button's plain click opens its screen directly while no auto-answer mode is set and
        // all its permissions are held.
        Object[][] cases = {
                {R.id.btnAutoAnswer, CallActivity.class},
                {R.id.btnRingerMode, RingerModeActivity.class},
                {R.id.btnVolume, VolumeActivity.class},
                {R.id.btnScreenBrightness, ScreenBrightnessActivity.class},
                {R.id.btnScreenTimeout, ScreenTimeoutActivity.class},
                {R.id.btnSystem, SystemActivity.class},
                {R.id.btnDevice, DeviceActivity.class},
        };
        for (Object[] c : cases) {
            main.findViewById((Integer) c[0]).performClick();
            assertEquals(((Class<?>) c[1]).getName(), next());
        }

        // Auto-answer on: its permissions are asked for first, then the call screen opens.
        put(R.string.code_auto_answer_call, 1);
        main.findViewById(R.id.btnAutoAnswer).performClick();
        // Request code 2; the button opens nothing until the permissions are held.
        assertEquals(2, shadowOf(main).getLastRequestedPermission().requestCode);
        assertNull(started());
        // Once granted, the same click opens CallActivity, and only it.
        shadowOf(app).grantPermissions(Manifest.permission.ANSWER_PHONE_CALLS, Manifest.permission.READ_CONTACTS);
        main.findViewById(R.id.btnAutoAnswer).performClick();
        assertEquals(CallActivity.class.getName(), next());
        assertNull(started());
        // The device screen needs the phone state permission.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        main.findViewById(R.id.btnDevice).performClick();
        // Request code 3 belongs to the phone state request; the device screen stays closed
        // without it.
        assertEquals(3, shadowOf(main).getLastRequestedPermission().requestCode);
        assertNull(started());
    }

    @Test
    public void lockAndSecurityButtonsAskForDeviceAdminFirst() throws Exception {
        open();
        // The receiver the screen registers as device admin. The shadow policy manager must list
        // it as active before the lock can be used.
        ComponentName admin = new ComponentName(app, DeviceAdministrationReceiver.class);
        DevicePolicyManager policy = (DevicePolicyManager) main.getSystemService(Context.DEVICE_POLICY_SERVICE);

        main.findViewById(R.id.btnScreenLock).performClick();
        assertEquals(app.getString(R.string.device_admin), title(dialog()));
        press(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());
        // The screen waits for this result under request code 1102, so receiveResult below must
        // match it.
        assertEquals(1102, request.requestCode);

        // The user activates the admin: the lock is offered and done.
        shadowOf(policy).setActiveAdmin(admin);
        shadowOf(policy).grantPolicy(admin, DeviceAdminInfo.USES_POLICY_FORCE_LOCK);
        // Sends RESULT_OK as if the user activated the admin in the system screen. The screen then
        // offers the lock at once.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals(app.getString(R.string.device_admin_screen_lock), title(dialog()));
        press(DialogInterface.BUTTON_POSITIVE);
        // After Yes, the shadow keyguard reports locked, which shows the force-lock call ran.
        assertTrue(((KeyguardManager) main.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());

        // With the admin active, the security button offers the lock-method change (root: su).
        int before = su().size();
        main.findViewById(R.id.btnSecurity).performClick();
        assertEquals(app.getString(R.string.device_admin_screen_lock_security), title(dialog()));
        press(DialogInterface.BUTTON_POSITIVE);
        List<String> lines = su();
        // With root, the lock-method change starts the system's lock chooser through su, so its
        // component name ends one of the new lines.
        assertTrue(lines.subList(before, lines.size()).stream().anyMatch(l -> l.endsWith("com.android.settings/com.android.settings.ChooseLockGeneric")));
    }

    // ---- job 8 ----

    @Test
    public void menuOpensTheOtherScreens() {
        open();
        // A PopupMenu supplies a real Menu for the screen to fill without showing an action bar.
        Menu menu = new PopupMenu(main, main.findViewById(R.id.tvStatus)).getMenu();
        main.onCreateOptionsMenu(menu);
        assertTrue(main.onPrepareOptionsMenu(menu));
        assertEquals(6, menu.size());
        int[] ids = {R.id.menu_profile, R.id.menu_preferences, R.id.menu_log, R.id.menu_help, R.id.menu_whatsnew, R.id.menu_about};
        Class<?>[] screens = {ProfileActivity.class, PreferencesActivity.class, LogActivity.class, HelpActivity.class,
                WhatsNewActivity.class, AboutActivity.class};
        // Checks both the item order and that clicking each item opens its own screen.
        for (int i = 0; i < ids.length; i++) {
            assertEquals(ids[i], menu.getItem(i).getItemId());
            shadowOf(main).clickMenuItem(ids[i]);
            assertEquals(screens[i].getName(), next());
        }
    }

    // ---- jobs 9 and 11 ----

    @Test
    public void logLinesCarryTheirTimeAndScrollAsSet() {
        // With log scrolling on, each new line moves the log view to its end.
        put(R.string.code_log_scroll, true);
        open();
        main.logMessage("  Wi-Fi on ");
        // Leading and trailing spaces are trimmed. The "[dd/dd/dddd time]" prefix is followed by
        // the text and a newline, and (?s) lets the pattern match across lines.
        assertTrue(log(), log().matches("(?s).*\\[\\d\\d/\\d\\d/\\d{4} [^]]*\\] Wi-Fi on\\n.*"));
        main.logMessage("");
        main.logMessage(null);
        // An empty or null message adds no line. split drops the trailing empty string, so a
        // single entry counts as 1.
        assertEquals(1, log().split("\n").length);

        ScrollView scroll = main.findViewById(R.id.svStatus);
        for (int i = 0; i < 80; i++) {
            main.logMessage("line " + i);
        }
        // The scroll is posted to run later, so the looper is advanced two seconds before reading
        // the position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(scroll.getScrollY() > 0);

        // With scrolling off, a new line leaves the view at the top after the reset.
        put(R.string.code_log_scroll, false);
        scroll.scrollTo(0, 0);
        main.logMessage("one more");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, scroll.getScrollY());
    }

    @Test
    public void resultsFromOtherScreensAreLoggedAndServicesRestarted() {
        // Builds the screen directly, not through open(), to keep the controller for newIntent.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        settle();
        // Drains the start-up services so the check below sees only services started by the new
        // intent.
        startedServices();
        // Delivers results as another screen would: an auto-sync choice of 0, auto-answer
        // selection 1, and a volume text. Each is logged through its label helper, and WifiService
        // is started again.
        controller.newIntent(new Intent(app, MainActivity.class)
                .putExtra(app.getString(R.string.code_intent_extra_auto_sync_activity), true)
                .putExtra(app.getString(R.string.code_intent_extra_auto_sync_parcel_1), 0)
                .putExtra(app.getString(R.string.code_intent_extra_auto_answer_mode), true)
                .putExtra(app.getString(R.string.code_auto_answer_selection), 1)
                .putExtra(app.getString(R.string.code_intent_extra_audio_volume_activity), true)
                .putExtra(app.getString(R.string.code_intent_extra_audio_parcel_1), "Ringtone volume 5"));
        assertTrue(log(), log().contains(AutoSyncUtil.getAutoSyncOptionText(app, 0)));
        assertTrue(log(), log().contains(AutoAnswerManager.getAutoAnswerCallLabel(app, 1)));
        assertTrue(log(), log().contains("Ringtone volume 5"));
        assertTrue(startedServices().contains("WifiService"));
    }

    // ---- job 12 ----

    @Test
    public void tipsTourShowsItsStepsAndCanBeRepeatedOrTurnedOff() {
        put(R.string.code_pref_tip_main, true);
        open();
        // Opening may already have run the first focus change, so this forces it only when the
        // tour has not started.
        if (AppState.tipStep == 0) {
            main.onWindowFocusChanged(true);
        }
        // Each focus change moves the tour one step: toolbar popup, logging popup, then the
        // question whether to repeat.
        assertEquals(1, AppState.tipStep);
        String toolbarTip = app.getString(R.string.tip_toolbar_horizontal);
        assertTrue(popupText().startsWith(toolbarTip));
        closePopup();

        main.onWindowFocusChanged(true);
        assertEquals(app.getString(R.string.tip_logging), popupText());
        closePopup();

        main.onWindowFocusChanged(true);
        assertEquals(app.getString(R.string.tip_ask_1), message(dialog()));
        // Yes restarts the tour at the toolbar, so the next focus change shows that popup again.
        press(DialogInterface.BUTTON_POSITIVE);
        // Repeat: the tour starts again at the toolbar.
        main.onWindowFocusChanged(true);
        assertTrue(popupText().startsWith(toolbarTip));
        closePopup();
        main.onWindowFocusChanged(true);
        closePopup();
        main.onWindowFocusChanged(true);
        // The third step asks again; No ends the repeat and leads to the second question.
        press(DialogInterface.BUTTON_NEGATIVE);

        main.onWindowFocusChanged(true);
        assertEquals(app.getString(R.string.tip_ask_2), message(dialog()));
        // The tip preference is already off when the second question shows, and stays off after
        // No.
        assertFalse(pref(R.string.code_pref_tip_main));
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(pref(R.string.code_pref_tip_main));
        AlertDialog last = dialog();
        main.onWindowFocusChanged(true);
        // A further focus change shows no new dialog: the latest dialog is still the same object,
        // and tipShown is set.
        assertTrue(last == dialog());
        assertTrue(AppState.tipShown);
    }

    private String popupText() {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // Fails if the newest popup is not showing, so a step that showed nothing is caught here.
        assertTrue(popup.isShowing());
        return ((TextView) popup.getContentView().findViewById(R.id.tvPopup)).getText().toString();
    }

    private void closePopup() {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // Clicking the popup's text closes it, and the assertion confirms it, so the next focus
        // change can show the next step.
        popup.getContentView().findViewById(R.id.tvPopup).performClick();
        assertFalse(popup.isShowing());
    }
}
