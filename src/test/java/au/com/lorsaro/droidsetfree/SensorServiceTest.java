/*
 * Tests SensorService, which watches the proximity sensor and the accelerometer and locks the
 * screen on the stored lock gesture or wakes it on the stored wake gesture. Each test stores
 * gesture settings in preferences and starts the service through ServiceLauncher, then builds it
 * with Robolectric. It then sends sensor events through the shadow SensorManager and checks the
 * keyguard or the latest wake lock. Locking needs device admin and a screen that is on. The tests
 * also cover listener registration, unregistration and the foreground PersistentService.
 */
package au.com.lorsaro.droidsetfree;

import static au.com.lorsaro.droidsetfree.SecurityTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.PowerManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPowerManager;

import au.com.lorsaro.droidsetfree.service.PersistentService;
import au.com.lorsaro.droidsetfree.service.SensorService;
import tree.AppState;
import tree.ServiceLauncher;
import tree.ShakeSensorListener;

/** Issue 8, job 4: the sensor service locks the screen on the lock gesture and wakes it on the wake gesture. */
@RunWith(RobolectricTestRunner.class)
public class SensorServiceTest {
    /**
     * These sensors are the ones addSensors gives the phone; the tests send events through them.
     */
    private Sensor proximity;
    private Sensor accelerometer;
    /**
     * start() sets this field; tests use it to destroy the service or send it further start
     * commands.
     */
    private ServiceController<SensorService> service;

    @Before
    public void setUp() {
        Sensor[] sensors = addSensors(Sensor.TYPE_PROXIMITY, Sensor.TYPE_ACCELEROMETER);
        // addSensors keeps the order of the types it is given, so index 0 is proximity and index 1
        // is the accelerometer.
        proximity = sensors[0];
        accelerometer = sensors[1];
        // These gesture flags are static in AppState and outlive a test, so they are cleared
        // before each one.
        AppState.faceDown = AppState.faceUp = AppState.tiltLeft = false;
        // The screen is on unless a test turns it off.
        screenOn(true);
    }

    private static void screenOn(boolean on) {
        shadowOf((PowerManager) context().getSystemService(Context.POWER_SERVICE)).setIsInteractive(on);
    }

    /** Starts the service the way the app does once a gesture is stored. */
    private void start() {
        // ServiceLauncher only queues the start. The test checks which service was queued, then
        // builds and starts it itself, because Robolectric does not run started services.
        ServiceLauncher.startSensorService(context());
        assertEquals(SensorService.class.getName(), shadowOf((android.app.Application) context()).getNextStartedService().getComponent().getClassName());
        service = Robolectric.buildService(SensorService.class).create().startCommand(0, 1);
        // Started with startForegroundService, it goes foreground.
        assertEquals(2009, shadowOf(service.get()).getLastForegroundNotificationId());
    }

    private void send(Sensor sensor, float... values) {
        // Every event gets the same timestamp of 1, so any timing the service checks, such as the
        // shake expiry, is measured separately from these events.
        shadowOf((SensorManager) context().getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(1).build(), sensor);
    }

    /**
     * Each movement is a burst of the given force on the x axis followed by a reading at rest.
     */
    private void shake(int movements, float force) {
        for (int i = 0; i < movements; i++) {
            send(accelerometer, force, 0, 0);
            send(accelerometer, 0, 0, 0);
        }
    }

    @Test
    public void shakeLocksTheScreen() {
        activateAdmin();
        putInt(R.string.code_screen_lock, 3);
        putInt(R.string.code_lock_shake_count, 2);
        putInt(R.string.code_lock_shake_strength, 2000);
        start();
        // With a count of 2, three movements leave the screen unlocked and a fourth one locks it.
        shake(3, 30);
        assertFalse(screenLocked());
        shake(1, 30);
        assertTrue(screenLocked());
    }

    @Test
    public void weakOrSlowShakesDoNotLock() throws InterruptedException {
        activateAdmin();
        putInt(R.string.code_screen_lock, 3);
        putInt(R.string.code_lock_shake_count, 1);
        putInt(R.string.code_lock_shake_strength, 3000);
        // The expiry is 1000 ms, and the 1100 ms sleep makes sure the window has passed before the
        // next reading.
        putInt(R.string.code_lock_shake_expiry, 1000);
        start();
        shake(4, 20);          // about 2 g, below 3 g
        assertFalse(screenLocked());
        send(accelerometer, 40, 0, 0);
        Thread.sleep(1100);
        send(accelerometer, 40, 0, 0);   // after the window: starts over
        assertFalse(screenLocked());
        // Readings sent back to back within the window reach the count of 1 and lock the screen.
        send(accelerometer, 40, 0, 0);
        send(accelerometer, 40, 0, 0);
        assertTrue(screenLocked());
    }

    @Test
    public void waveLocksTheScreen() {
        activateAdmin();
        putInt(R.string.code_screen_lock, 1);
        putInt(R.string.code_lock_wave_count, 2);
        putInt(R.string.code_lock_wave_expiry, 3000);
        start();
        // Proximity readings of 0 and 5 are sent alternately. With a count of 2, the screen locks
        // on the third reading of 0, not the second.
        send(proximity, 0);
        send(proximity, 5);
        send(proximity, 0);
        assertFalse(screenLocked());
        send(proximity, 5);
        send(proximity, 0);
        assertTrue(screenLocked());
    }

    @Test
    public void waveLocksWhenTheCountIsLoweredMidWave() {
        activateAdmin();
        putInt(R.string.code_screen_lock, 1);
        putInt(R.string.code_lock_wave_count, 3);
        putInt(R.string.code_lock_wave_expiry, 3000);
        start();
        send(proximity, 0);
        send(proximity, 0);
        send(proximity, 0);
        assertFalse(screenLocked());
        // The count is lowered while the service runs. The next reading of 0 locks, so the service
        // must pick up preference changes made after it started.
        putInt(R.string.code_lock_wave_count, 1);
        send(proximity, 0);
        assertTrue(screenLocked());
    }

    @Test
    public void faceDownLocksAtTheSetSensitivity() {
        activateAdmin();
        putInt(R.string.code_screen_lock, 2);
        // At sensitivity 8, a z reading of -6 is not enough for face down, while -9.5 is.
        putInt(R.string.code_lock_face_sensitivity, 8);
        start();
        send(accelerometer, 0, 0, -6);
        assertFalse(screenLocked());
        send(accelerometer, 0, 0, -9.5f);
        assertTrue(screenLocked());
    }

    @Test
    public void lockGestureNeedsAdminAndScreenOn() {
        // Without admin a face-down reading does nothing. With admin but the screen off, it still
        // does nothing.
        putInt(R.string.code_screen_lock, 2);
        start();
        send(accelerometer, 0, 0, -9.8f);
        assertFalse(screenLocked());
        activateAdmin();
        screenOn(false);
        send(accelerometer, 0, 0, -9.8f);
        assertFalse(screenLocked());
    }

    @Test
    public void wakeGesturesWakeTheScreen() {
        // A wake gesture needs no admin. The screen starts off, and a face-up z of 9.6 at
        // sensitivity 7 acquires a held wake lock.
        putInt(R.string.code_screen_unlock, 2);
        putInt(R.string.code_unlock_face_sensitivity, 7);
        screenOn(false);
        start();
        send(accelerometer, 0, 0, 9.6f);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // After destroy, the service's own listener is no longer registered with the
        // SensorManager.
        ShakeSensorListener listener = service.get().sensorListener;
        service.destroy();
        assertFalse(shadowOf((SensorManager) context().getSystemService(Context.SENSOR_SERVICE)).hasListener(listener));

        // The recorded wake locks are cleared, so the next assertion can only pass on a wake lock
        // taken by the shake.
        ShadowPowerManager.clearWakeLocks();
        putInt(R.string.code_screen_unlock, 3);
        putInt(R.string.code_unlock_shake_count, 1);
        start();
        shake(2, 30);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    private static int listeners() {
        return shadowOf((SensorManager) context().getSystemService(Context.SENSOR_SERVICE)).getListeners().size();
    }

    @Test
    public void destroyUnregistersEveryListener() {
        putInt(R.string.code_screen_lock, 1);
        putInt(R.string.code_screen_unlock, 2);
        start();
        // A wave lock plus a face-up wake registers two listeners, and destroy removes both.
        assertEquals(2, listeners());
        service.destroy();
        assertEquals(0, listeners());
    }

    @Test
    public void secondStartCommandRegistersNoMoreListeners() {
        putInt(R.string.code_screen_lock, 1);
        start();
        int registered = listeners();
        // A second start command must reuse the existing registrations and add none.
        service.startCommand(0, 2);
        assertEquals(registered, listeners());
    }

    @Test
    public void persistentServiceRunsInForegroundAndStartsTheGestureService() {
        putInt(R.string.code_screen_lock, 1);
        // PersistentService goes foreground and starts SensorService, because a lock gesture is
        // stored.
        ServiceController<PersistentService> persistent = Robolectric.buildService(PersistentService.class).create().startCommand(0, 1);
        assertNotNull(shadowOf(persistent.get()).getLastForegroundNotification());
        boolean sensors = false;
        for (Intent i = shadowOf((android.app.Application) context()).getNextStartedService(); i != null; i = shadowOf((android.app.Application) context()).getNextStartedService()) {
            sensors |= SensorService.class.getName().equals(i.getComponent().getClassName());
        }
        assertTrue(sensors);
        // While a gesture is set the notification stays after the service ends.
        persistent.destroy();
        // After destroy the foreground notification is not stopped, because a gesture is still
        // set.
        assertFalse(shadowOf(persistent.get()).isForegroundStopped());
    }

    @Test
    public void noGestureStartsNoService() {
        // Preferences start empty in each test, so no gesture is stored and nothing is started.
        ServiceLauncher.startSensorService(context());
        assertNull(shadowOf((android.app.Application) context()).getNextStartedService());
    }
}
