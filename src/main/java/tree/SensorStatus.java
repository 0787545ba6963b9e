package tree;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.PowerManager;

import au.com.lorsaro.droidsetfree.R;

/**
 * Retrieves sensor information.
 *
 */
public final class SensorStatus {

    static {
        ClassNames.getSimpleClassName(SensorStatus.class);
    }

    /**
     * Holds the last lock made by acquireWakeLock. Each call replaces it with a new lock.
     */
    public static volatile PowerManager.WakeLock wakeLock = null;

    /**
     * Gets the state of the accelerometer sensor.
     *
     * @return The state of the accelerometer sensor.
     */
    public static String getAccelerometerState(final Context context) {
        // This is the result when neither check below passes, for example on levels other than API
        // 7 and above.
        String accelerometerState = context.getString(R.string.sensor_accelerometer_not_available);

        // On API 7, a non-null sensor from SensorManager is enough.
        if (ApiLevel.isApi7() && SensorStatus.getAccelerometerSensor(context) != null) {
            accelerometerState = context.getString(R.string.sensor_accelerometer_available);
        }

        // Above API 7, the sensor must exist and the package manager must also declare the
        // feature. Both checks must pass.
        if (ApiLevel.isAboveApi7() && SensorStatus.getAccelerometerSensor(context) != null
                && SystemFeatures.hasAccelerometer(context)) {
            accelerometerState = context.getString(R.string.sensor_accelerometer_available);
        }

        return accelerometerState;
    }

    /**
     * Gets the state of the light sensor.
     *
     * @return The state of the light sensor.
     */
    public static String getLightState(final Context context) {
        // This is the result when neither check below passes.
        String lightState = context.getString(R.string.sensor_light_not_available);

        if (ApiLevel.isApi7() && SensorStatus.getLightSensor(context) != null) {
            lightState = context.getString(R.string.sensor_light_available);
        }

        // Above API 7, both the sensor lookup and the declared feature are required.
        if (ApiLevel.isAboveApi7() && SensorStatus.getLightSensor(context) != null
                && SystemFeatures.hasLightSensor(context)) {
            lightState = context.getString(R.string.sensor_light_available);
        }

        return lightState;
    }

    /**
     * Gets the state of the proximity sensor.
     *
     * @return The state of the proximity sensor.
     */
    public static String getProximityState(final Context context) {
        // This is the result when neither check below passes.
        String proximityState = context.getString(R.string.sensor_proximity_not_available);

        if (ApiLevel.isApi7() && SensorStatus.getProximitySensor(context) != null) {
            proximityState = context.getString(R.string.sensor_proximity_available);
        }

        // Above API 7, both the sensor lookup and the declared feature are required.
        if (ApiLevel.isAboveApi7() && SensorStatus.getProximitySensor(context) != null
                && SystemFeatures.hasProximitySensor(context)) {
            proximityState = context.getString(R.string.sensor_proximity_available);
        }

        return proximityState;
    }

    /**
     * Acquires a wake lock that turns the screen on for ten seconds.
     */
    @SuppressLint("Wakelock")
    public static void acquireWakeLock(final Context context) {
        PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);

        // The lock wakes the device and turns the screen on. The screen stays on briefly after
        // release.
        int flags = PowerManager.FULL_WAKE_LOCK |
                PowerManager.ACQUIRE_CAUSES_WAKEUP |
                PowerManager.ON_AFTER_RELEASE;

        wakeLock = powerManager.newWakeLock(flags, "au.com.lorsaro.droidsetfree:Wakelock");
        // The lock is not reference counted, so one release frees it however many times it was
        // acquired.
        wakeLock.setReferenceCounted(false);
        // The timeout is in milliseconds, so 10000L releases the lock by itself after ten seconds.
        wakeLock.acquire(10000L);
    }

    /**
     * Gets the light sensor object.
     *
     * @return The light sensor object or null if it does not exist.
     */
    public static Sensor getLightSensor(final Context context) {
        SensorManager sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null when the device has no sensor of this type.
        return sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
    }

    /**
     * Gets the accelerometer object.
     *
     * @return The accelerometer object or null if it does not exist.
     */
    public static Sensor getAccelerometerSensor(final Context context) {
        SensorManager sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        return sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    /**
     * Gets the proximity sensor object.
     *
     * @return The proximity object or null if it does not exist.
     */
    public static Sensor getProximitySensor(final Context context) {
        SensorManager sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        return sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }

    /**
     * Gets whether either screen unlock or lock is enabled.
     *
     * @return True if either setting is enabled.
     */
    public static boolean isScreenLocked(final Context context) {
        // This is true when either stored code lies in the range 1 to 3.
        return isScreenLockCodeSet(context) || isScreenUnlockCodeSet(context);
    }

    /**
     * Gets whether screen unlock is enabled.
     *
     * @return True if screen unlock is enabled.
     */
    public static boolean isScreenUnlockCodeSet(final Context context) {
        int stored = PrefsUtil.getInt(context, context.getString(R.string.code_screen_unlock), 0);
        // Only 1, 2 and 3 count as set. The default 0 (unset), negative values and 4 or more give
        // false.
        return stored > 0 && stored < 4;
    }

    /**
     * Gets whether screen lock is enabled.
     *
     * @return True if screen lock is enabled.
     */
    public static boolean isScreenLockCodeSet(final Context context) {
        int stored = PrefsUtil.getInt(context, context.getString(R.string.code_screen_lock), 0);
        // Only 1, 2 and 3 count as set. The default 0, negatives and 4 or more give false.
        return stored > 0 && stored < 4;
    }
}
