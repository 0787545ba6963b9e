package tree;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Retrieves details of system features.
 *
 */
public class SystemFeatures {

    static {
        ClassNames.getSimpleClassName(SystemFeatures.class);
    }

    /**
     * Gets whether the phone has Bluetooth.
     * @param context The required context.
     * @return True if the phone has Bluetooth.
     */
    @SuppressLint("InlinedApi")
    public static boolean hasBluetooth(final Context context) {
        // Each check reports what the device declares through the package manager. This can differ
        // from what SensorManager returns.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
    }

    /**
     * Gets whether the phone has device admin.
     * @param context The required context.
     * @return True if the phone has device admin.
     */
    @SuppressLint("InlinedApi")
    public static boolean hasDeviceAdmin(final Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_DEVICE_ADMIN);
    }

    /**
     * Gets whether the phone has an accelerometer.
     * @param context The required context.
     * @return True if the phone has an accelerometer.
     */
    @SuppressLint("InlinedApi")
    public static boolean hasAccelerometer(final Context context) {
        // SensorStatus requires this together with a non-null accelerometer above API 7.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER);
    }

    /**
     * Gets whether the phone has a light sensor.
     * @param context The required context.
     * @return True if the phone has a light sensor.
     */
    @SuppressLint("InlinedApi")
    public static boolean hasLightSensor(final Context context) {
        // SensorStatus requires this together with a non-null light sensor above API 7.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_LIGHT);
    }

    /**
     * Gets whether the phone has a proximity sensor.
     * @param context The required context.
     * @return True if the phone has a proximity sensor.
     */
    public static boolean hasProximitySensor(final Context context) {
        // SensorStatus requires this together with a non-null proximity sensor above API 7.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_PROXIMITY);
    }

    /**
     * Gets whether the phone has Wi-Fi.
     * @param context The required context.
     * @return True if the phone has Wi-Fi.
     */
    @SuppressLint("InlinedApi")
    public static boolean hasWifi(final Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI);
    }
}
