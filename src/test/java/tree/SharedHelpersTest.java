/*
 * Checks the rules of three shared helpers under Robolectric: a file digest as hex or null, a
 * duration spelled out unit by unit, and the posting of the status notification.
 */
package tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules of the shared helpers that the log/device-info saves and the notify-all jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class SharedHelpersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void hashFileGivesTheHexDigestOrNull() throws Exception {
        // A temporary file holds a known input whose digest can be compared with a fixed value.
        File file = File.createTempFile("hash", ".txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writing ASCII bytes pins the exact input, so the expected digest does not depend on
            // the platform charset.
            out.write("abc".getBytes("US-ASCII"));
        }
        // The digest is expected as lowercase hex with no separators.
        assertEquals("ddaf35a193617abacc417349ae20413112e6fa4e89a97ea20a9eeee64b55d39a"
                + "2192992a274fc1a836ba3c23a3feebbd454d4423643ce80e2a9ac94fa54ca49f",
                IntegrityChecker.hashFile(file, "SHA-512"));
        // An unknown algorithm name yields null rather than an exception.
        assertNull(IntegrityChecker.hashFile(file, "NO-SUCH-DIGEST"));
        file.delete();
        // A missing file also yields null.
        assertNull(IntegrityChecker.hashFile(file, "SHA-512"));
    }

    @Test
    public void formatDurationShowsWhatIsLeftOfEachUnit() {
        // 400 days is 1 year of 365 days plus 35 days, and 3661 s is 1 hour, 1 minute and 1
        // second. Units equal to 1 are singular.
        assertEquals("1 Year, 35 days, 1 hour, 1 minute, 1 second", DateTimeUtils.formatDuration(context, 400 * 86400L + 3661));
        // A zero unit in between keeps the text before it.
        assertEquals("2 days, 5 minutes", DateTimeUtils.formatDuration(context, 2 * 86400L + 300));
    }

    @Test
    public void showNotificationPostsTheStatusNotification() {
        // The message should appear unchanged as the content text, posted under
        // PrefsUtil.STATUS_NOTIFICATION_ID.
        PrefsUtil.showNotification(context, "Wi-Fi on");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(PrefsUtil.STATUS_NOTIFICATION_ID);
        assertEquals("Wi-Fi on", shadowOf(notification).getContentText().toString());
    }
}
