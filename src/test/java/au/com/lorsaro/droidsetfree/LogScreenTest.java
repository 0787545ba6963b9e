/*
 * Robolectric tests of LogActivity, which builds the log's date pattern from spinners, stores its
 * check box options, and saves, deletes and explains log files. setUp mounts external storage,
 * builds a fresh screen, and finds the first external files directory where the log and hash files
 * live. Each pick goes through select, so the screen's own listener rebuilds the pattern, the
 * preview and the stored preferences. The file tests write entries or dummy files, trigger the
 * menu items, and poll for the dialog that appears when the background work ends.
 */
package au.com.lorsaro.droidsetfree;

import static au.com.lorsaro.droidsetfree.InfoTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import tree.DateTimeUtils;
import tree.LogFiles;

/** Issue 10, job 1: the log screen. */
@RunWith(RobolectricTestRunner.class)
public class LogScreenTest {
    private LogActivity activity;
    private SharedPreferences prefs;
    /**
     * The first external files directory, which holds the log files that the save and delete tests
     * use.
     */
    private File dir;

    @Before
    public void setUp() {
        // External storage is mounted before the screen is built so saving is allowed, and one
        // test later changes it to unknown.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(LogActivity.class).setup().get();
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        dir = LogFiles.getExternalFilesDirs(activity)[0];
    }

    private String pref(int key) {
        return prefs.getString(activity.getString(key), null);
    }

    @Test
    public void spinnersBuildThePreviewAndStoreTheFormat() {
        // Separator 0, order 1, day 2, month 1 and year 2 give the pattern "dd/MM/yyyy " with a
        // trailing space, since no time parts are chosen yet.
        select(activity.dateSeparatorSpinner, 0);
        select(activity.dateOrderSpinner, 1);
        select(activity.daySpinner, 2);
        select(activity.monthSpinner, 1);
        select(activity.yearSpinner, 2);
        assertEquals("dd/MM/yyyy ", pref(R.string.code_log_date));
        // The preview is today's date formatted with the stored pattern.
        assertEquals(DateTimeUtils.formatDate(new Date(), "dd/MM/yyyy "), activity.dateFormatPreview.getText().toString());
        assertEquals(2, prefs.getInt(activity.getString(R.string.code_log_date_day), -1));

        // A new separator changes the pattern at once and the order labels once it is stored.
        select(activity.dateSeparatorSpinner, 1);
        // Separator 1 turns every '/' into '-'. The order labels now use '-' and the chosen order
        // position is kept.
        assertEquals("dd-MM-yyyy ", pref(R.string.code_log_date));
        assertEquals("Day-Month-Year", activity.dateOrderSpinner.getAdapter().getItem(1).toString());
        assertEquals(1, activity.dateOrderSpinner.getSelectedItemPosition());

        // Hour 2, minute 2 and AM/PM 2 append "hh:mm a " to the date part.
        select(activity.hourSpinner, 2);
        select(activity.minuteSpinner, 2);
        select(activity.ampmSpinner, 2);
        assertEquals("dd-MM-yyyy hh:mm a ", pref(R.string.code_log_date));

        // The choices come back on the next visit.
        LogActivity again = Robolectric.buildActivity(LogActivity.class).setup().get();
        assertEquals(2, again.daySpinner.getSelectedItemPosition());
        assertEquals(1, again.dateSeparatorSpinner.getSelectedItemPosition());
    }

    @Test
    public void unusablePatternFallsBackToTheDefault() {
        select(activity.dateSeparatorSpinner, 0);
        select(activity.daySpinner, 2);
        select(activity.monthSpinner, 0);
        // An order that needs the month while no month is chosen cannot form a pattern, so the
        // full default pattern is stored and previewed.
        select(activity.dateOrderSpinner, 2); // month first, but no month chosen
        assertEquals("dd/MM/yyyy hh:mm:ss a z", pref(R.string.code_log_date));
        assertEquals(DateTimeUtils.formatDate(new Date(), "dd/MM/yyyy hh:mm:ss a z"), activity.dateFormatPreview.getText().toString());
    }

    @Test
    public void boxesAreStored() {
        // Each click flips the box and its stored flag, so the second click on auto-scroll sets it
        // back to false.
        activity.autoScrollBox.performClick();
        activity.manualDeleteBox.performClick();
        assertTrue(prefs.getBoolean(activity.getString(R.string.code_log_scroll), false));
        assertTrue(prefs.getBoolean(activity.getString(R.string.code_log_confirm_delete), false));
        activity.autoScrollBox.performClick();
        assertFalse(prefs.getBoolean(activity.getString(R.string.code_log_scroll), true));
    }

    @Test
    public void saveExportsTodaysLogWithItsHash() throws Exception {
        // The log written here is today's file, whose name contains the current date stamp.
        LogFiles.writeLog(activity, "first entry");
        File log = new File(dir, LogFiles.getLogFileName(activity));
        File hash = new File(dir, LogFiles.getHashFileName(activity));
        shadowOf(activity).clickMenuItem(R.id.menu_save_log);
        // Saving writes the log and its hash in the background and then shows a dialog, so the
        // test waits for that dialog.
        waitFor(InfoTestSupport::dialogShowing);

        assertTrue(log.getName().contains(DateTimeUtils.getCurrentDateStamp()));
        assertTrue(read(log).contains("first entry"));
        assertEquals(sha512(log), read(hash).trim());
        assertTrue(latestDialog().isShowing());
    }

    @Test
    public void saveWithoutExternalStorageSaysItIsUnsupported() {
        // With storage in an unknown state, saving shows the "unsupported function" message
        // instead of writing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
        shadowOf(activity).clickMenuItem(R.id.menu_save_log);
        waitFor(InfoTestSupport::dialogShowing);
        assertEquals(activity.getString(R.string.msg_unsupport_function),
                ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void deleteAsksWhenTheBoxSaysSoAndDeleteAllRemovesEveryFile() throws Exception {
        File log = new File(dir, LogFiles.getLogFileName(activity));
        File hash = new File(dir, LogFiles.getHashFileName(activity));
        // A log from an older date, which deleting today's log must leave in place and delete-all
        // must remove.
        File older = new File(dir, activity.getPackageName() + "_20200101.log");
        for (File f : new File[] {log, hash, older}) {
            try (FileWriter w = new FileWriter(f)) {
                w.write("x");
            }
        }
        // Ticking this box makes delete ask for confirmation first.
        activity.manualDeleteBox.performClick();

        shadowOf(activity).clickMenuItem(R.id.menu_delete_log);
        AlertDialog ask = latestDialog();
        // Answering no keeps today's log.
        press(ask, NO);
        assertTrue(log.exists());

        shadowOf(activity).clickMenuItem(R.id.menu_delete_log);
        press(latestDialog(), YES);
        // After yes, the test waits until the log is gone and a new dialog, different from the
        // question, is showing.
        waitFor(() -> !log.exists() && latestDialog() != ask && dialogShowing());
        assertFalse(log.exists());
        assertFalse(hash.exists());
        assertTrue(older.exists());

        // Unticking the box means delete-all runs without asking and then shows its own dialog.
        activity.manualDeleteBox.performClick(); // no more asking
        AlertDialog before = latestDialog();
        shadowOf(activity).clickMenuItem(R.id.menu_delete_all_log);
        waitFor(() -> !older.exists() && latestDialog() != before);
        assertFalse(older.exists());
    }

    @Test
    public void helpOpensTheBrowserAfterAsking() {
        // Help asks first, and only a yes opens the logging help page in the browser.
        shadowOf(activity).clickMenuItem(R.id.menu_help);
        press(latestDialog(), YES);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(activity.getString(R.string.html_site_logging)), browser.getData());
    }
}
