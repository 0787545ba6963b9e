/*
 * Static helpers for the brightness, timeout, auto-sync, location and chooser screen tests: they
 * reach the test application, set the write-settings app-op, read and write integer system
 * settings, take the next started activity and read the status notification text. The private
 * constructor keeps the class from being instantiated, so all use goes through these static
 * methods.
 */
package au.com.lorsaro.droidsetfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

/** Helpers of the brightness, timeout, auto-sync, location and chooser screen tests. */
final class SettingScreensSupport extends TestSupport {
    private SettingScreensSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Grants or withholds the write-settings access that Settings.System.canWrite reports. */
    static void canWrite(boolean allowed) {
        // Denial uses MODE_ERRORED for this app's uid and package, so canWrite reports false.
        shadowOf((AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), app().getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    static int system(String name) {
        // Returns Integer.MIN_VALUE when the setting is absent, so a test can tell an unset value
        // from a stored 0.
        return Settings.System.getInt(app().getContentResolver(), name, Integer.MIN_VALUE);
    }

    static void putSystem(String name, int value) {
        Settings.System.putInt(app().getContentResolver(), name, value);
    }

    /** The next activity the app asked to start (from any context), or null. */
    static Intent nextStarted() {
        // Each call removes the intent it returns, so a second call gives the next activity start
        // or null.
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Text of the status notification (id 1407), or null. */
    static String statusText() {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(1407);
        return notification == null ? null : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
