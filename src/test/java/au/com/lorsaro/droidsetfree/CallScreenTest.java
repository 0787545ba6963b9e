/*
 * Robolectric tests for the auto-answer feature: the CallActivity choice screen, TelephonyService
 * with its phone-state receiver, and the delayed answer that runs through su. A contacts provider
 * with one contact gives the contacts-only mode a caller to match. setUp grants permissions,
 * registers that provider and resets the service's static receiver, the AppState fields, and the
 * stored mode and timer. Answer attempts are counted as lines in an su log named by the SU_LOG
 * environment variable, and the root test adds a .deny file beside that log. Tests ring by
 * broadcasting phone-state changes, let background work settle, and then advance the main looper
 * clock past the delay.
 */
package au.com.lorsaro.droidsetfree;

import static au.com.lorsaro.droidsetfree.VolumeScreenTest.app;
import static au.com.lorsaro.droidsetfree.VolumeScreenTest.latestDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import au.com.lorsaro.droidsetfree.service.TelephonyService;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import tree.AppState;
import tree.AutoAnswerManager;

/** Issue 9: the auto-answer screen, TelephonyService with its receiver, and the delayed answer. */
@RunWith(RobolectricTestRunner.class)
public class CallScreenTest {

    /** The contacts provider: one contact, id 1, with the number 0400 000 001. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Phone-number queries get the single number. Every other query, including the contact
            // list, gets one contact with id 1 and a has-phone flag of 1.
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                // The number is stored with spaces, yet the covered-caller test expects it to
                // match the incoming 0400000001.
                phones.addRow(new Object[]{"0400 000 001"});
                return phones;
            }
            MatrixCursor contacts = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
            contacts.addRow(new Object[]{"1", "Ann", "1"});
            return contacts;
        }

        @Override
        public String getType(Uri uri) {
            // Type lookups and writes are not supported: they return null or 0.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ANSWER_PHONE_CALLS);
        // Registering the provider under the contacts authority sends the app's contact queries to
        // it.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        // The receiver field is static and would survive from an earlier test. Nulling it lets the
        // ring tests confirm that the service sets it again.
        TelephonyService.phoneStateReceiver = null;
        AppState.currentScreen = null;
        AppState.restartPending = false;
        AppState.rooted = true;
        AppState.controlsEnabled = true;
        AppState.originalAutoAnswerSelection = AppState.autoAnswerSelection = -1;
        AppState.originalAutoAnswerTimerSelection = AppState.autoAnswerTimerSelection = -1;
        // Mode and timer both start at 0, the never-answer mode with the first timer entry.
        AutoAnswerManager.setAutoAnswerCall(app(), 0);
        AutoAnswerManager.setAutoAnswerTimer(app(), 0);
    }

    private CallActivity open() {
        CallActivity activity = Robolectric.buildActivity(CallActivity.class).setup().get();
        // Idling runs the work the screen posts during setup, such as spinner selection callbacks,
        // before the test reads state.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Idling after each setSelection delivers that spinner's callback before the next selection is
     * made.
     */
    private void choose(CallActivity activity, int mode, int timer) {
        CallActivity.getAutoAnswerSpinner(activity).setSelection(mode);
        shadowOf(Looper.getMainLooper()).idle();
        CallActivity.getAutoAnswerTimerSpinner(activity).setSelection(timer);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the number of lines in the su log, or 0 when the file is absent. Tests compare the
     * count before and after a ring, so only growth matters.
     */
    private static int suLines() throws Exception {
        String name = System.getenv("SU_LOG");
        File log = new File(name != null ? name : "target/su.log");
        return log.exists() ? Files.readAllLines(log.toPath()).size() : 0;
    }

    @Test
    public void okStoresTheChoiceStartsTheServiceAndReportsToMain() {
        CallActivity activity = open();
        // With mode 0 the timer spinner and OK are disabled. Choosing mode 1 enables both.
        assertFalse(CallActivity.getOkButton(activity).isEnabled());
        assertFalse(CallActivity.getAutoAnswerTimerSpinner(activity).isEnabled());
        choose(activity, 1, 1);
        assertTrue(CallActivity.getAutoAnswerTimerSpinner(activity).isEnabled());
        assertTrue(CallActivity.getOkButton(activity).isEnabled());

        CallActivity.getOkButton(activity).performClick();
        assertEquals(1, AutoAnswerManager.getAutoAnswerCall(app()));
        assertEquals(1, AutoAnswerManager.getAutoAnswerTimer(app()));
        assertTrue(activity.isFinishing());
        // The service intent is queued before the main-screen intent, which carries the chosen
        // indexes as extras.
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(TelephonyService.class.getName(), service.getComponent().getClassName());
        Intent main = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(1, main.getIntExtra(app().getString(R.string.code_auto_answer_selection), -1));
        assertEquals(1, main.getIntExtra(app().getString(R.string.code_auto_answer_timer_selection), -1));
        assertEquals("Auto-answer calls: Contacts only", AutoAnswerManager.getAutoAnswerCallLabel(app(), 1));
        assertEquals("Auto-answer after 5 seconds", AutoAnswerManager.getAutoAnswerTimerLabel(app(), 1));
    }

    @Test
    public void withoutTheAnswerPermissionOkAsksForIt() {
        // The answer-calls permission is denied before the screen opens.
        shadowOf(app()).denyPermissions(Manifest.permission.ANSWER_PHONE_CALLS);
        CallActivity activity = open();
        choose(activity, 2, 0);
        CallActivity.getOkButton(activity).performClick();
        assertEquals(Manifest.permission.ANSWER_PHONE_CALLS,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The choice is stored even though the permission request is still open.
        assertEquals(2, AutoAnswerManager.getAutoAnswerCall(app()));
    }

    /**
     * Handling timerAction on the created service registers the static phone-state receiver, which
     * the tests then reach by broadcast.
     */
    private ServiceController<TelephonyService> ringingService() {
        ServiceController<TelephonyService> controller = Robolectric.buildService(TelephonyService.class).create();
        controller.get().onHandleIntent(new Intent(TelephonyService.timerAction));
        return controller;
    }

    private void ring(String number) {
        app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
    }

    /** Idles until the background check has posted its delayed answer (or given up). */
    private void settle() throws InterruptedException {
        // Fifty rounds of idling and a 20 ms sleep give about a second of real time for the
        // background contact check to post its answer. The main looper clock is not moved forward.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void aCoveredCallerIsAnsweredAfterTheDelay() throws Exception {
        AutoAnswerManager.setAutoAnswerCall(app(), 1);
        AutoAnswerManager.setAutoAnswerTimer(app(), 1);
        ServiceController<TelephonyService> service = ringingService();
        assertTrue(TelephonyService.phoneStateReceiver != null);
        int before = suLines();
        ring("0400000001");
        settle();
        // Timer 1 is the 5-second entry, so nothing is logged until idleFor moves the clock
        // forward by 5 seconds.
        assertEquals(before, suLines());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(suLines() > before);

        // Everyone: a number outside the contacts is answered too.
        AutoAnswerManager.setAutoAnswerCall(app(), 2);
        before = suLines();
        ring("0499999999");
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(suLines() > before);
        // stopAction unregisters the receiver and clears the static field.
        service.get().onHandleIntent(new Intent(TelephonyService.stopAction));
        assertNull(TelephonyService.phoneStateReceiver);
    }

    @Test
    public void aFailedAnswerShowsTheErrorDialog() throws Exception {
        // The timer stays at 0 from setUp, so 2 seconds of clock are enough. The answer attempt is
        // expected to end in the unsupported-function message.
        AutoAnswerManager.setAutoAnswerCall(app(), 1);
        ringingService();
        ring("0400000001");
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(app().getString(R.string.msg_unsupport_function),
                ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void anUncoveredCallerIsNotAnswered() throws Exception {
        AutoAnswerManager.setAutoAnswerCall(app(), 1);
        ringingService();
        int before = suLines();
        ring("0499999999");
        settle();
        // Even after 15 seconds of clock, no su line is added for a number that is not a contact.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(before, suLines());

        // Never: not even a contact.
        AutoAnswerManager.setAutoAnswerCall(app(), 0);
        ring("0400000001");
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(before, suLines());
    }

    @Test
    public void withoutRootTheCallIsNotAnswered() throws Exception {
        AutoAnswerManager.setAutoAnswerCall(app(), 2);
        ringingService();
        String name = System.getenv("SU_LOG");
        // The .deny file sits beside the su log, so that su refuses.
        File deny = new File((name != null ? name : "target/su.log") + ".deny");
        // mkdirs makes the write work when the log folder does not exist yet.
        deny.getParentFile().mkdirs();
        Files.write(deny.toPath(), new byte[0]);
        try {
            int before = suLines();
            ring("0400000001");
            settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertEquals(before, suLines());
        } finally {
            // Deleting the file in finally restores su for later tests, even when an assertion
            // throws.
            Files.delete(deny.toPath());
        }
    }

    @Test
    public void cancelOrBackWithAChangeAsksToDiscard() {
        CallActivity activity = open();
        choose(activity, 2, 2);
        CallActivity.getCancelButton(activity).performClick();
        // The negative button keeps the screen open. Back then raises the same question, and the
        // positive button discards the change.
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // The discard leaves the stored mode at 0 and puts the AppState selection back to -1.
        assertEquals(0, AutoAnswerManager.getAutoAnswerCall(app()));
        assertEquals(-1, AppState.autoAnswerSelection);
    }

    @Test
    public void longPressOpensSoundSettingsAndHelpAsksFirst() {
        CallActivity activity = open();
        CallActivity.getLogoView(activity).performLongClick();
        assertEquals(Settings.ACTION_SOUND_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());
        CallActivity.getHelpButton(activity).performClick();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The confirmed help dialog opens the auto-answer site string as intent data.
        assertEquals(app().getString(R.string.html_site_auto_answer), shadowOf(app()).getNextStartedActivity().getDataString());
    }
}
