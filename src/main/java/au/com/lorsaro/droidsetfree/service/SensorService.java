/*
 * Runs as a started service that listens to the accelerometer, light and proximity sensors on a
 * background looper. Which listeners it registers depends on the sensors SensorStatus reports and
 * on the screen lock and unlock preferences. onStartCommand creates the HandlerThread and Handler
 * once and keeps every listener it registers in sensorListeners. onDestroy unregisters that list,
 * quits the thread and releases the wake lock shared through SensorStatus. A non-null
 * handlerThread marks that registration has already run.
 */
package au.com.lorsaro.droidsetfree.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

import tree.ApiLevel;
import tree.ClassNames;
import tree.IntegrityChecker;
import tree.LogHelper;
import tree.PrefsHelper;
import tree.PrefsUtil;
import tree.SensorStatus;
import tree.ShakeSensorListener;
import tree.TextHelper;

public class SensorService extends Service {
    public static final String tag = ClassNames.getSimpleClassName(SensorService.class);

    public SensorManager sensorManager;
    public HandlerThread handlerThread;
    public Handler handler;
    public Context context;
    public Sensor sensor;
    public ShakeSensorListener sensorListener;
    /**
     * Every listener that onStartCommand registers is added here so onDestroy can unregister all
     * of them; sensorListener and sensor hold only the last one assigned.
     */
    public final List<ShakeSensorListener> sensorListeners = new ArrayList<>();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {

        IntegrityChecker.scheduleIntegrityCheck(this);

        super.onCreate();

        context = this;
        // ServiceLauncher starts it with startForegroundService above API 25, so it goes foreground.
        if (ApiLevel.isAboveApi25()) {
            startForeground(PrefsUtil.PERSISTENT_NOTIFICATION_ID, PrefsUtil.createForegroundNotification(this, true));
        }
    }

    @Override
    public void onDestroy() {

        // sensorListener is non-null only once some listener has been registered, so a service
        // that registered none skips this block.
        if (sensorManager != null && sensorListener != null) {
            for (ShakeSensorListener listener : sensorListeners) {
                sensorManager.unregisterListener(listener);
            }
            sensorManager = null;
            sensorListener = null;
            sensor = null;
        }

        if (handlerThread != null) {
            // Runs after the listeners are unregistered, so no sensor callback is still bound to
            // the looper being stopped.
            handlerThread.quit();
            handlerThread = null;
        }
        if (handler != null) {
            handler = null;
        }
        // The wake lock is static state in SensorStatus, shared beyond this service; it is
        // released only while held and then cleared so it is not released twice.
        if (SensorStatus.wakeLock != null && SensorStatus.wakeLock.isHeld()) {
            SensorStatus.wakeLock.release();
            SensorStatus.wakeLock = null;
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        super.onStartCommand(intent, flags, startId);

        // The manager is fetched on every start command, but listeners are registered only while
        // handlerThread is still null.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        // A second start command finds the listeners registered and adds none.
        if (sensorManager != null && handlerThread == null) {
            handlerThread = new HandlerThread("sensorsHandlerThread");
            handlerThread.start();
            // Passing this Handler to registerListener delivers sensor events on the background
            // thread instead of the main thread.
            handler = new Handler(handlerThread.getLooper());

            try {
                // preference values are shifted by one when a proximity sensor is present
                int proxSingleCheck = SensorStatus.getProximitySensor(context) != null ? 2 : 1;
                // With a proximity sensor, single-check is 2 and continuous is 3, leaving 1 for
                // proximity; without one they are 1 and 2. For example, a lock preference of 2 on
                // a device with proximity selects the single-check shake listener at
                // SENSOR_DELAY_NORMAL.
                int proxContinuousCheck = SensorStatus.getProximitySensor(context) != null ? 3 : 2;

                // if we have an accelerometer
                if (SensorStatus.getAccelerometerSensor(context) != null) {
                    // if we want to use the accelerometer
                    if (PrefsHelper.getScreenLock(context) == proxSingleCheck || PrefsHelper.getScreenUnlock(context) == proxSingleCheck) {
                        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                        sensorListener = new ShakeSensorListener(context);
                        sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL, handler);
                        sensorListeners.add(sensorListener);
                    }

                    // Continuous mode registers its own accelerometer listener at the faster
                    // SENSOR_DELAY_UI rate with an empty callback. If lock and unlock pick
                    // different modes, both blocks run and two accelerometer listeners are
                    // registered.
                    if (PrefsHelper.getScreenLock(context) == proxContinuousCheck || PrefsHelper.getScreenUnlock(context) == proxContinuousCheck) {
                        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                        sensorListener = new ShakeSensorListener(context);
                        sensorListener.listener = value -> {};
                        sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_UI, handler);
                        sensorListeners.add(sensorListener);
                    }
                }

                // if we have a light sensor
                if (SensorStatus.getLightSensor(context) != null) {
                    // The light listener is registered whenever the hardware exists, whatever the
                    // lock and unlock preferences say.
                    sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
                    sensorListener = new ShakeSensorListener(context);
                    sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_UI, handler);
                    sensorListeners.add(sensorListener);
                }

                // if we have a proximity sensor
                if (SensorStatus.getProximitySensor(context) != null && (PrefsHelper.getScreenLock(context) == 1 || PrefsHelper.getScreenUnlock(context) == 1)) {
                    sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
                    sensorListener = new ShakeSensorListener(context);
                    sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL, handler);
                    sensorListeners.add(sensorListener);
                }

            } catch (Exception e) {
                // A failure is logged and not rethrown, and the rest of the registration is
                // skipped. Listeners added before the failure stay in sensorListeners for
                // onDestroy to unregister.
                LogHelper.logMessage(tag, TextHelper.newBuilder("Exception: ").append(e.fillInStackTrace()).toString());
            }

        }
        // START_STICKY has the system recreate the service after it is killed; the new instance
        // starts with a null handlerThread and registers again.
        return START_STICKY;
    }


}
