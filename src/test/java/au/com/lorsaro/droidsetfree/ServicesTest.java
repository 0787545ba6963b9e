/*
 * Exercises the app's background services under Robolectric: which services the main screen and
 * the boot receiver start and stop, how the persistent service restarts itself, how state
 * broadcasts reach the main screen's log, its toggles and the status notification, and how the
 * notification auto-cancel timer runs. Each test writes preferences first with put, then builds
 * the component it tests, then reads results from the shadow application's queues of started and
 * stopped service intents. Those queues empty as they are read, so each helper call sees only
 * intents sent since the previous read. setUp clears static state that would otherwise carry over
 * from one test to the next.
 */
package au.com.lorsaro.droidsetfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.TextView;
import android.widget.ToggleButton;

import au.com.lorsaro.droidsetfree.receiver.BootReceiver;
import au.com.lorsaro.droidsetfree.service.BluetoothService;
import au.com.lorsaro.droidsetfree.service.DockService;
import au.com.lorsaro.droidsetfree.service.FlightService;
import au.com.lorsaro.droidsetfree.service.LocaleService;
import au.com.lorsaro.droidsetfree.service.NetworkService;
import au.com.lorsaro.droidsetfree.service.NotificationService;
import au.com.lorsaro.droidsetfree.service.PersistentRemoteService;
import au.com.lorsaro.droidsetfree.service.PersistentService;
import au.com.lorsaro.droidsetfree.service.PowerService;
import au.com.lorsaro.droidsetfree.service.ScreenService;
import au.com.lorsaro.droidsetfree.service.TelephonyService;
import au.com.lorsaro.droidsetfree.service.TetheringService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import tree.AppState;
import tree.CleanupTask;
import tree.PrefsUtil;
import tree.ServiceLauncher;

/** Background services, their receivers and the status notifications (issue 11). */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest extends TestSupport {
    /**
     * Each test instance gets the application Robolectric made for that test, and the notification
     * manager comes from it, so the posted notifications read later belong to the same run.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void setUp() {
        // Granted before every test so service code that reads phone or network state is not
        // refused by the shadow application.
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.ACCESS_NETWORK_STATE");
        // A flight toggle of an earlier test leaves the in-app wording pending.
        AppState.notifyFlag = false;
        // The phone-state receiver is static: one an earlier test left belongs to that test's application.
        TelephonyService.phoneStateReceiver = null;
    }

    /**
     * commit writes synchronously, so the value is already visible when the next line builds an
     * activity or service. Keys are string resource ids resolved through app.getString, which is
     * how the app looks them up.
     */
    private void put(int key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(key), value).commit();
    }

    /**
     * Int overload with the same synchronous write, used for option values such as -1 for no
     * auto-sync option chosen.
     */
    private void put(int key, int value) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt(app.getString(key), value).commit();
    }


    /**
     * Empties the started-service queue, because each getNextStartedService call removes the
     * intent it returns. Every drained intent must carry a component. The short class name is
     * relative to the package, so ".service.BluetoothService" becomes "BluetoothService", and
     * repeated starts of one service collapse into one set entry.
     */
    private Set<String> startedServices() {
        Set<String> names = new HashSet<>();
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            names.add(i.getComponent().getShortClassName().replace(".service.", ""));
        }
        return names;
    }

    /**
     * Same draining as startedServices, but over the stopped-service queue.
     */
    private Set<String> stoppedServices() {
        Set<String> names = new HashSet<>();
        for (Intent i = shadowOf(app).getNextStoppedService(); i != null; i = shadowOf(app).getNextStoppedService()) {
            names.add(i.getComponent().getShortClassName().replace(".service.", ""));
        }
        return names;
    }

    /**
     * Drains the same queue as startedServices, so in one test only the first of the two to run
     * sees a given start. It keeps actions rather than names, and an intent without an action adds
     * null.
     */
    private Set<String> startedActions() {
        Set<String> actions = new HashSet<>();
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            actions.add(i.getAction());
        }
        return actions;
    }

    /**
     * Looks up the status notification by its id. Returns null when nothing is posted; otherwise
     * String.valueOf turns a missing text extra into the string "null" rather than null.
     */
    private String statusText() {
        Notification n = shadowOf(notifications).getNotification(1407);
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /**
     * The main screen's log is the text of its tvStatus view; report and the rotation check both
     * read it through this method.
     */
    private static String log(MainActivity main) {
        return ((TextView) main.findViewById(R.id.tvStatus)).getText().toString();
    }

    /** Sends the broadcast and waits until the main screen's log holds the text. */
    private void report(MainActivity main, Intent intent, int text) {
        // The log is emptied before the broadcast goes out, so contains can only match text this
        // broadcast produced and not a line from an earlier step.
        String expected = app.getString(text);
        ((TextView) main.findViewById(R.id.tvStatus)).setText("");
        app.sendBroadcast(intent);
        waitFor(() -> log(main).contains(expected));
        // Repeats the condition after waitFor so a failure names both the expected text and the
        // log as it stood.
        assertTrue(expected + " in " + log(main), log(main).contains(expected));
    }

    @Test
    public void mainScreenStartsOnlyTheNeededServicesAndStopsThemOnLeaving() {
        put(R.string.code_pref_lang_auto_change, true);
        // setup runs create, start and resume, and the services are started somewhere in that
        // lifecycle, so the started queue can be drained right after.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Set<String> started = startedServices();
        for (String name : new String[]{"BluetoothService", "DockService", "FlightService", "PowerService", "ScreenService",
                "TetheringService", "LocaleService", "NetworkService", "PersistentRemoteService"}) {
            assertTrue(name + " in " + started, started.contains(name));
        }
        // No saved profile, no auto-answer, no screen lock.
        assertFalse(started.contains("ProfileService"));
        assertFalse(started.contains("SensorService"));
        assertFalse(started.contains("TelephonyService"));

        // Running the rest of the lifecycle stops the feature services. LocaleService and
        // PersistentRemoteService stay running because language auto-change is still on.
        controller.pause().stop().destroy();
        Set<String> stopped = stoppedServices();
        assertTrue(stopped.contains("BluetoothService"));
        assertTrue(stopped.contains("TetheringService"));
        // Still needed by "follow the system language".
        assertFalse(stopped.contains("LocaleService"));
        assertFalse(stopped.contains("PersistentRemoteService"));

        // No feature left that needs the persistent service (-1: no auto-sync option chosen).
        put(R.string.code_pref_lang_auto_change, false);
        put(R.string.code_autosync, -1);
        // The earlier drains emptied both queues, so after this activity's full lifecycle the sets
        // below hold only what this second activity started and stopped.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        started = startedServices();
        assertFalse(started.contains("LocaleService"));
        assertFalse(started.contains("PersistentRemoteService"));
        stopped = stoppedServices();
        assertTrue(stopped.contains("LocaleService"));
        assertTrue(stopped.contains("PersistentRemoteService"));
    }

    @Test
    public void bootStartsPersistentServiceWhichStartsTheRestAndComesBack() {
        put(R.string.code_pref_lang_auto_change, true);
        // The receiver is called directly with the boot action, so no broadcast dispatch is
        // involved.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Set<String> started = startedServices();
        assertTrue(started.contains("PersistentRemoteService"));
        assertTrue(started.contains("ScreenTimeoutService"));

        // create then startCommand with flags 0 and start id 1 runs onStartCommand once. The test
        // expects the service to go to the foreground with notification id 2009 and to set the
        // service-active flag in preferences.
        PersistentRemoteService service = Robolectric.buildService(PersistentRemoteService.class).create().startCommand(0, 1).get();
        assertEquals(2009, shadowOf(service).getLastForegroundNotificationId());
        assertTrue(PrefsUtil.getBoolean(app, app.getString(R.string.code_app_service_active), false));
        // Idling the main looper delivers what the service posted, including the broadcast its
        // receiver acts on.
        shadowOf(Looper.getMainLooper()).idle();
        // Its receiver got the service's first broadcast and started what the settings need.
        started = startedServices();
        assertTrue(started.contains("LocaleService"));
        assertFalse(started.contains("ProfileService"));

        // Removing the task schedules a restart: an ELAPSED_REALTIME alarm 5000 ms from now whose
        // PendingIntent targets PersistentRemoteService itself. Robolectric's clock stands still
        // unless advanced, so elapsedRealtime here equals its value when the alarm was set.
        service.onTaskRemoved(new Intent());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
        assertEquals(SystemClock.elapsedRealtime() + 5000, alarm.getTriggerAtMs());
        assertEquals(PersistentRemoteService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // onDestroy clears the service-active flag and sets the receiver field to null.
        service.onDestroy();
        assertFalse(PrefsUtil.getBoolean(app, app.getString(R.string.code_app_service_active), false));
        assertNull(service.receiver);
    }

    @Test
    public void ascStopsThePersistentService() {
        // With code_asc set to 1, the persistent service stops itself during its first start
        // command.
        put(R.string.code_asc, 1);
        PersistentRemoteService service = Robolectric.buildService(PersistentRemoteService.class).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
        // The feature-bound stops go ahead too although auto-sync (default option) is in use.
        ServiceLauncher.stopSyncService(app);
        assertTrue(stoppedServices().contains("SyncService"));
    }

    @Test
    public void teardownStopsTheNotificationAndCallServices() {
        shadowOf(app).grantPermissions("android.permission.READ_CONTACTS");
        put(R.string.code_asc, 1);
        put(R.string.code_pref_notify_normal_auto_cancel, 3);
        put(R.string.code_auto_answer_call, 2);
        Set<String> stops = new HashSet<>();
        stops.add(NotificationService.stopAction);
        stops.add(TelephonyService.stopAction);
        // Destroying PersistentService must send exactly the two stop actions. Set equality means
        // each is sent at least once and no other action goes out.
        Robolectric.buildService(PersistentService.class).create().destroy();
        assertEquals(stops, startedActions());
        // doInBackground is called directly on the test thread. It must send the same two stops,
        // and the queue starts empty again because startedActions drained it.
        new CleanupTask(app).doInBackground();
        assertEquals(stops, startedActions());
    }

    @Test
    public void phoneReceiverOutlivesTheTimerTickUntilStop() {
        Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        ServiceController<TelephonyService> tick = Robolectric.buildService(TelephonyService.class).create();
        // The timer action registers the static phone-state receiver, which setUp set to null.
        // Destroying this service instance leaves that receiver registered.
        tick.get().onHandleIntent(new Intent(TelephonyService.timerAction));
        tick.destroy();
        assertTrue(shadowOf(app).hasReceiverForIntent(ringing));
        // The next tick comes to a new instance and registers no second receiver.
        TelephonyService next = Robolectric.buildService(TelephonyService.class).create().get();
        // The second instance sees the receiver already held in the static field and registers no
        // second one; the stop action then unregisters it.
        next.onHandleIntent(new Intent(TelephonyService.timerAction));
        assertEquals(1, shadowOf(app).getReceiversForIntent(ringing).size());
        next.onHandleIntent(new Intent(TelephonyService.stopAction));
        assertFalse(shadowOf(app).hasReceiverForIntent(ringing));
    }

    @Test
    public void stateChangesGoToLogNotificationAndToggles() {
        // With notify-all on, every state change is also posted as the status notification.
        put(R.string.code_pref_notify_all, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Starting these services registers their receivers, so the broadcasts below reach them.
        Robolectric.buildService(FlightService.class).create().startCommand(0, 1);
        Robolectric.buildService(BluetoothService.class).create().startCommand(0, 1);
        Robolectric.buildService(ScreenService.class).create().startCommand(0, 1);

        // The broadcast carries no extra, so the global setting written here decides the on
        // wording and the checked state of the flight toggle.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        report(main, new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED), R.string.flight_mode_on_external);
        assertTrue(((ToggleButton) main.findViewById(R.id.btnPlane)).isChecked());
        assertEquals(app.getString(R.string.flight_mode_on_external), statusText());

        // Here the EXTRA_STATE value of STATE_TURNING_ON picks the wording.
        report(main, new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_ON),
                R.string.bluetooth_state_turning_on);

        report(main, new Intent(Intent.ACTION_SCREEN_OFF), R.string.device_admin_screen_state_off);
        assertEquals(app.getString(R.string.device_admin_screen_state_off), statusText());

        // The auto-rotate setting is watched by ScreenService's content observer.
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        // No broadcast is involved, so report cannot be used: notifyChange on the setting's URI
        // reaches the observer, and the log is not cleared first.
        app.getContentResolver().notifyChange(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), null);
        String rotation = app.getString(R.string.device_rotation_state_on_external);
        waitFor(() -> log(main).contains(rotation));
        assertTrue(log(main).contains(rotation));
        assertTrue(((ToggleButton) main.findViewById(R.id.btnRotate)).isChecked());
        assertEquals(rotation, statusText());
    }

    @Test
    public void usbDockPowerAndNetworkChangesAreReported() {
        // notify-all is left at its default here, which the last check relies on.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Robolectric.buildService(TetheringService.class).create().startCommand(0, 1);
        Robolectric.buildService(PowerService.class).create().startCommand(0, 1);
        Robolectric.buildService(DockService.class).create().startCommand(0, 1);
        Robolectric.buildService(NetworkService.class).create().startCommand(0, 1);

        // A charger on the mains: no USB.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        report(main, new Intent(Intent.ACTION_POWER_CONNECTED), R.string.usb_not_available);
        assertFalse(AppState.usbAvailable);

        report(main, new Intent("android.hardware.usb.action.USB_STATE").putExtra("connected", true), R.string.usb_available);
        assertTrue(AppState.usbAvailable);
        ArrayList<String> active = new ArrayList<>();
        active.add("rndis0");
        // A tether array holding one interface, rndis0, makes the tethering service report USB
        // tethering on and set usbTetherState to 1.
        report(main, new Intent("android.net.conn.TETHER_STATE_CHANGED").putStringArrayListExtra("tetherArray", active), R.string.usb_tether_on_external);
        assertEquals(1, AppState.usbTetherState);

        report(main, new Intent(Intent.ACTION_DOCK_EVENT).putExtra(Intent.EXTRA_DOCK_STATE, Intent.EXTRA_DOCK_STATE_CAR), R.string.dock_state_docked);

        // A connectivity broadcast with no extras is reported as mobile data disconnected. Because
        // notify-all is off, none of these changes posts a status notification.
        report(main, new Intent(ConnectivityManager.CONNECTIVITY_ACTION), R.string.mobile_network_data_disconnected);
        // Without "notify on every change" nothing is posted.
        assertNull(statusText());
    }

    @Test
    public void newSystemLanguageIsTakenAndScreensRestart() {
        put(R.string.code_pref_lang_auto_change, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Robolectric.buildService(LocaleService.class).create().startCommand(0, 1);
        // Switches the configuration to German so the broadcast's handling finds a new system
        // language. It is stored as language_country, "de_DE", becomes the default locale, and the
        // main screen is destroyed so it can be built again.
        RuntimeEnvironment.setQualifiers("de-rDE");
        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        waitFor(main::isDestroyed);
        assertTrue(main.isDestroyed());
        assertEquals("de_DE", PrefsUtil.getString(app, app.getString(R.string.code_pref_lang), null));
        assertEquals(Locale.GERMANY, Locale.getDefault());

        // With the preference off the language stays.
        put(R.string.code_pref_lang_auto_change, false);
        RuntimeEnvironment.setQualifiers("fr-rFR");
        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        // Idling delivers the broadcast, so the unchanged stored value shows it was ignored and
        // not merely left undelivered.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("de_DE", PrefsUtil.getString(app, app.getString(R.string.code_pref_lang), null));
    }

    @Test
    public void statusNotificationIsRemovedAfterTheChosenDelay() {
        put(R.string.code_pref_notify_normal_auto_cancel, 3);
        // With auto-cancel option 3, showing the notification also starts NotificationService. The
        // loop keeps the last intent in the queue, which must carry startAction.
        PrefsUtil.showNotification(app, "Flight mode on");
        assertEquals("Flight mode on", statusText());
        Intent start = null;
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            start = i;
        }
        assertEquals(NotificationService.startAction, start.getAction());

        NotificationService service = Robolectric.buildService(NotificationService.class, start).create().get();
        // onHandleIntent is called directly. With option 3 it sets an alarm 30000 ms from now that
        // repeats every 30000 ms; peek leaves the alarm in the list so the stop below can remove
        // it.
        service.onHandleIntent(start);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals(SystemClock.elapsedRealtime() + 30000, alarm.getTriggerAtMs());
        assertEquals(30000, alarm.getIntervalMs());

        // Feeding the alarm's own saved intent back in plays the timer tick, and the tick cancels
        // the status notification.
        Intent timer = shadowOf(alarm.operation).getSavedIntent();
        service.onHandleIntent(timer);
        assertNull(statusText());

        // The stop action cancels the repeating alarm, leaving no scheduled alarms.
        service.onHandleIntent(new Intent(NotificationService.stopAction));
        assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
    }

    @Test
    public void noDelayChosenStartsNoNotificationService() {
        // Option 0 still posts the notification but starts no service to take it down.
        put(R.string.code_pref_notify_normal_auto_cancel, 0);
        PrefsUtil.showNotification(app, "Bluetooth on");
        assertNotNull(statusText());
        assertTrue(startedServices().isEmpty());
    }
}
