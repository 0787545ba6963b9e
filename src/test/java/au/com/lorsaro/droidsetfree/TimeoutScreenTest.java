/*
 * Drives ScreenTimeoutActivity and ScreenTimeoutService under Robolectric against the system
 * SCREEN_OFF_TIMEOUT setting. Every test starts from a 30-second timeout with write access granted
 * and the AppState flags cleared. Screen tests click radios and OK or Cancel, then check both the
 * system value and the timeout stored in the app's preferences. Service tests imitate a change
 * made elsewhere by writing the setting and notifying its URI. They then wait for the status
 * notification or the open screen to catch up.
 */
package au.com.lorsaro.droidsetfree;

import static au.com.lorsaro.droidsetfree.SettingScreensSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.provider.Settings;
import android.view.View;

import au.com.lorsaro.droidsetfree.service.ScreenTimeoutService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tree.AppState;
import tree.PrefsUtil;

/** Issue 7, job 2: the screen timeout screen and the service that watches the setting. */
@RunWith(RobolectricTestRunner.class)
public class TimeoutScreenTest {
    /**
     * Every read, write and notified URI in this class goes through this one setting name.
     */
    private static final String TIMEOUT = Settings.System.SCREEN_OFF_TIMEOUT;

    @Before
    public void setUp() {
        // AppState fields are static and outlive a single test in the same JVM. Left set, a
        // pending timeout from one test would make the service write a value back in the next.
        AppState.restartPending = false;
        AppState.savedSelection = AppState.pendingSelection = -1;
        AppState.timeoutPending = false;
        canWrite(true);
        // 30000 ms is the baseline the tests rely on, which makes radio30s the checked option on
        // opening.
        putSystem(TIMEOUT, 30000);
    }

    private ScreenTimeoutActivity open() {
        // setup() runs the activity through create, start and resume, so the radios already
        // reflect the current setting when the test reads them.
        return Robolectric.buildActivity(ScreenTimeoutActivity.class).setup().get();
    }

    private int storedTimeout() {
        // A default of 0 means nothing was stored. Values are kept in milliseconds, except that
        // Never is kept as -1.
        return PrefsUtil.getInt(app(), app().getString(R.string.code_timeout_value), 0);
    }

    @Test
    public void currentValueIsSelectedAndOkWritesTheChoice() {
        ScreenTimeoutActivity activity = open();
        assertTrue(activity.radio30s.isChecked());
        assertEquals(View.GONE, activity.radio0.getVisibility());
        assertEquals("Never", activity.neverRadio.getText().toString());
        assertEquals("15 seconds", activity.radio15s.getText().toString());
        assertEquals("1 hour", activity.radio1h.getText().toString());
        // OK stays disabled while the checked radio still matches the current setting.
        assertFalse(activity.okButton.isEnabled());

        activity.radio2m.performClick();
        assertTrue(activity.okButton.isEnabled());
        activity.okButton.performClick();
        // Choosing 2 minutes writes 120000 ms to the system setting and to the stored preference
        // alike.
        assertEquals(120000, system(TIMEOUT));
        assertEquals(120000, storedTimeout());
        assertTrue(activity.isFinishing());

        // "Never" is written as one day; the app keeps -1.
        activity = open();
        assertTrue(activity.radio2m.isChecked());
        activity.neverRadio.performClick();
        activity.okButton.performClick();
        // 86400000 is 24 × 3600 × 1000 ms, which is one day.
        assertEquals(86400000, system(TIMEOUT));
        assertEquals(-1, storedTimeout());
    }

    @Test
    public void anUnlistedValueIsShownAsAnExtraOption() {
        // 45000 ms matches none of the listed options, so the screen has to show the hidden radio0
        // for it.
        putSystem(TIMEOUT, 45000);
        ScreenTimeoutActivity activity = open();
        assertEquals(View.VISIBLE, activity.radio0.getVisibility());
        assertTrue(activity.radio0.isChecked());
        // The extra label spells out the unlisted value, 45000 ms as 45 seconds, followed by the
        // (Add) suffix.
        assertEquals("45 seconds (Add)", activity.radio0.getText().toString());
        assertFalse(activity.okButton.isEnabled());
        activity.radio1m.performClick();
        assertTrue(activity.okButton.isEnabled());
        activity.okButton.performClick();
        assertEquals(60000, system(TIMEOUT));
    }

    @Test
    public void cancelWithAChangeAsksToDiscard() {
        ScreenTimeoutActivity activity = open();
        activity.radio1h.performClick();
        activity.cancelButton.performClick();
        // The positive button confirms the discard. The idle that follows runs the finish the
        // dialog posts.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(30000, system(TIMEOUT));
        // A fresh screen still selects 30 seconds, which shows the 1-hour click was never written.
        assertTrue(open().radio30s.isChecked());
    }

    @Test
    public void withoutWriteAccessNothingIsWritten() {
        canWrite(false);
        ScreenTimeoutActivity activity = open();
        activity.radio5m.performClick();
        activity.okButton.performClick();
        // Without write permission, OK sends the user to the manage-write-settings screen instead
        // of writing. The activity stays open.
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, nextStarted().getAction());
        assertEquals(30000, system(TIMEOUT));
        assertFalse(activity.isFinishing());
    }

    private void outsideChange(int value) {
        putSystem(TIMEOUT, value);
        // This notifies observers of the setting's URI, as the system would after a write from
        // elsewhere. The idle then runs their main-looper callbacks.
        app().getContentResolver().notifyChange(Settings.System.getUriFor(TIMEOUT), null);
        idle();
    }

    @Test
    public void serviceWritesBackAPendingValueAndReportsTheChange() {
        PrefsUtil.putBoolean(app(), app().getString(R.string.code_pref_notify_all), true);
        // Creates and starts the service so it is watching the setting before any outside change
        // is made.
        Robolectric.buildService(ScreenTimeoutService.class).create().startCommand(0, 1);
        // The expected status text is the external-change format filled with 1 minute, matching
        // the pending 60000 ms.
        String oneMinute = String.format(app().getString(R.string.screen_timeout_state_external),
                "1 " + app().getString(R.string.time_minute));

        PrefsUtil.putInt(app(), app().getString(R.string.code_timeout_value), 60000);
        // With 60000 stored and the flag set, the outside 300000 should be overwritten with 60000
        // and the flag cleared.
        AppState.timeoutPending = true;
        outsideChange(300000);
        assertEquals(60000, system(TIMEOUT));
        assertFalse(AppState.timeoutPending);
        // The status notification comes from background work, so the test polls for it instead of
        // asserting at once.
        waitFor(() -> oneMinute.equals(statusText()));
        assertEquals(oneMinute, statusText());

        // Nothing pending: the change stays and is reported.
        outsideChange(3600000);
        // With nothing pending, the outside 3600000 ms is kept and reported as 1 hour.
        assertEquals(3600000, system(TIMEOUT));
        String oneHour = String.format(app().getString(R.string.screen_timeout_state_external),
                "1 " + app().getString(R.string.time_hour));
        waitFor(() -> oneHour.equals(statusText()));
        assertEquals(oneHour, statusText());
    }

    @Test
    public void anOpenScreenFollowsAnOutsideChange() {
        ScreenTimeoutActivity activity = open();
        // The screen is opened before the service starts, so the service's notice has to reach an
        // activity that is already showing.
        Robolectric.buildService(ScreenTimeoutService.class).create().startCommand(0, 1);
        outsideChange(600000);
        // 600000 ms is 10 minutes, so the open screen should move its selection to radio10m.
        waitFor(() -> activity.radio10m.isChecked());
        assertTrue(activity.radio10m.isChecked());
    }
}
