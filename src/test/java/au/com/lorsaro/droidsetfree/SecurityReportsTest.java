/*
 * Tests that device admin events reaching DeviceAdministrationReceiver become a notification and
 * an entry in the main screen's log. Each event is delivered by calling onReceive directly with
 * the application context. The results appear asynchronously, so every check waits with waitFor
 * before it asserts. The notify-all preference gates all of this, and setUp turns it on.
 */
package au.com.lorsaro.droidsetfree;

import static au.com.lorsaro.droidsetfree.SecurityTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import au.com.lorsaro.droidsetfree.receiver.DeviceAdministrationReceiver;
import tree.AppState;
import tree.DeviceAdmin;

/** Issue 8, job 5: admin enabled, disabled and password changes are reported in the notification and the main screen's log. */
@RunWith(RobolectricTestRunner.class)
public class SecurityReportsTest {

    @Before
    public void setUp() {
        // Notifications are on by default; one test turns them off to check that nothing is
        // posted.
        notifyAll(true);
        // These static AppState fields persist between tests, so they are reset; the
        // failed-attempt count matters to the success report.
        AppState.currentScreen = null;
        AppState.failedPasswordAttempts = 0;
    }

    /**
     * commit() writes the preference synchronously, so the receiver sees the new value on the very
     * next event.
     */
    private static void notifyAll(boolean on) {
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putBoolean(context().getString(R.string.code_pref_notify_all), on).commit();
    }

    /** The system tells the app's admin receiver of an event. */
    private static void receive(String action) {
        // The intent also carries the current user under Intent.EXTRA_USER, as a system broadcast
        // would.
        new DeviceAdministrationReceiver().onReceive(context(), new Intent(action).putExtra(Intent.EXTRA_USER, Process.myUserHandle()));
    }

    private static String notified() {
        // Reads the notification posted under id 1407 and returns its text, or null if nothing has
        // been posted.
        Notification notification = shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1407);
        return notification == null ? null : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private static void notifiedWith(int text, Object... args) {
        String expected = context().getString(text, args);
        // The text is built with the same format arguments the app uses. The test waits until the
        // notification shows exactly that text.
        waitFor(() -> expected.equals(notified()));
        assertEquals(expected, notified());
    }

    @Test
    public void adminAndPasswordChangesAreNotified() {
        activateAdmin();
        receive(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED);
        notifiedWith(R.string.device_admin_success);
        receive(DeviceAdminReceiver.ACTION_PASSWORD_CHANGED);
        // The password-changed report is the status string with a full stop added.
        String changed = context().getString(R.string.device_admin_screen_lock_status_changed) + ".";
        waitFor(() -> changed.equals(notified()));
        assertEquals(changed, notified());
        // The admin is removed first, so the state matches the disabled event that follows.
        DeviceAdmin.removeDeviceAdmin(context());
        receive(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED);
        notifiedWith(R.string.device_admin_fail);
    }

    @Test
    @Config(shadows = SecurityTestSupport.FailedAttemptsShadow.class)
    public void unlockAfterFailuresReportsTheirCount() {
        activateAdmin();
        // The shadow reports 3 failures. The failed event and then the success event must produce
        // the failure message with "3" as its argument.
        SecurityTestSupport.FailedAttemptsShadow.attempts = 3;
        receive(DeviceAdminReceiver.ACTION_PASSWORD_FAILED);
        receive(DeviceAdminReceiver.ACTION_PASSWORD_SUCCEEDED);
        notifiedWith(R.string.device_admin_screen_lock_fail, "3");
    }

    @Test
    public void nothingIsNotifiedWhenNotificationsAreOff() {
        notifyAll(false);
        activateAdmin();
        receive(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED);
        receive(DeviceAdminReceiver.ACTION_PASSWORD_CHANGED);
        // This condition never holds, so waitFor runs its full wait, which gives a late
        // notification time to show up before the null check.
        waitFor(() -> false);
        assertNull(notified());
    }

    @Test
    public void reportsReachTheMainScreensLog() {
        // The main screen must already exist so that reports can be appended to its tvStatus log.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView log = main.findViewById(R.id.tvStatus);
        activateAdmin();
        receive(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED);
        String text = context().getString(R.string.device_admin_success);
        waitFor(() -> log.getText().toString().contains(text));
        assertTrue(log.getText().toString(), log.getText().toString().contains(text));
    }
}
