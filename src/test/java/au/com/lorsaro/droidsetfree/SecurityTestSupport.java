/*
 * Provides static helpers shared by the security and sensor tests. They give Robolectric's phone
 * the sensors a test needs, make device admin active with the policies the app uses, and read and
 * write default preferences by resource key. They also press dialog buttons and read the su log
 * line by line. All of them work on the application context from RuntimeEnvironment, except where
 * activateAdmin also takes other contexts. FailedAttemptsShadow adds the failed-unlock count,
 * which a test sets directly.
 */
package au.com.lorsaro.droidsetfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.admin.DeviceAdminInfo;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDevicePolicyManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import tree.DeviceAdmin;

/** Helpers of the security tests: the phone's sensors, the device admin, dialogs and the su log. */
final class SecurityTestSupport extends TestSupport {
    /**
     * The private constructor keeps this class from being instantiated; it holds only static
     * helpers.
     */
    private SecurityTestSupport() {
    }

    /** The system's count of failed unlock attempts, which Robolectric's DevicePolicyManager lacks. */
    @Implements(DevicePolicyManager.class)
    public static class FailedAttemptsShadow extends ShadowDevicePolicyManager {
        /**
         * The count is static and is not reset here, so each test that uses the shadow sets it
         * before sending an event.
         */
        static int attempts;

        @Implementation
        protected int getCurrentFailedPasswordAttempts() {
            return attempts;
        }
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Gives the phone the sensors of the given types (Sensor.TYPE_*). */
    static Sensor[] addSensors(int... types) {
        // The returned array follows the order of the types given, so callers can pick sensors out
        // by index.
        Sensor[] sensors = new Sensor[types.length];
        SensorManager manager = (SensorManager) context().getSystemService(Context.SENSOR_SERVICE);
        for (int i = 0; i < types.length; i++) {
            sensors[i] = ShadowSensor.newInstance(types[i]);
            shadowOf(manager).addSensor(sensors[i]);
        }
        return sensors;
    }

    /** What the system does once the user accepts the add-admin request: the admin and its policies are active. */
    static void activateAdmin(Context... more) {
        // Robolectric keeps a policy manager per context (an activity has its own); on a phone the state is one.
        List<Context> contexts = new ArrayList<>(Arrays.asList(more));
        // The application context is always included, after any contexts the caller passes.
        contexts.add(context());
        for (Context c : contexts) {
            // Each context gets the app's component as active admin, plus the force-lock and
            // watch-login policies.
            ShadowDevicePolicyManager dpm = shadowOf((DevicePolicyManager) c.getSystemService(Context.DEVICE_POLICY_SERVICE));
            dpm.setActiveAdmin(DeviceAdmin.getAdminComponent(c));
            dpm.grantPolicy(DeviceAdmin.getAdminComponent(c), DeviceAdminInfo.USES_POLICY_FORCE_LOCK);
            dpm.grantPolicy(DeviceAdmin.getAdminComponent(c), DeviceAdminInfo.USES_POLICY_WATCH_LOGIN);
        }
    }

    static boolean screenLocked() {
        return ((KeyguardManager) context().getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked();
    }

    static void putInt(int key, int value) {
        // commit() writes synchronously, so the code under test reads the new value at once.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putInt(context().getString(key), value).commit();
    }

    static int getInt(int key) {
        // -99 is returned when the key is missing, which keeps it apart from any real position or
        // value.
        return PreferenceManager.getDefaultSharedPreferences(context()).getInt(context().getString(key), -99);
    }




    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // idle() after the click runs the work the dialog posted to the looper, so a test can
        // check the result straight away.
        idle();
    }


    static List<String> suLines() {
        try {
            File log = suLog();
            // A missing log file gives an empty list. Otherwise the file is split into lines on
            // "\n".
            return log.exists() ? Arrays.asList(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).split("\n")) : new ArrayList<>();
        } catch (java.io.IOException e) {
            // A read error fails the test as an AssertionError.
            throw new AssertionError(e);
        }
    }

    static List<String> suLinesAfter(int before) {
        List<String> lines = suLines();
        // Math.min keeps the start index within range. If the log has fewer lines than before, for
        // example because it was removed, the result is empty.
        return lines.subList(Math.min(before, lines.size()), lines.size());
    }
}
