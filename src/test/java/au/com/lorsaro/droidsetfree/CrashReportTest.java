/*
 * Robolectric tests for the ACRA crash-report activity: its dialog, the user comment, the sending
 * path and the discard question. setUp writes a report with a stack trace and a phone model into
 * the folder ACRA keeps for reports awaiting the user's answer. Each test opens the activity with
 * extras naming the ACRA config, that file and the exception. Sending is checked in two steps: the
 * activity stores the comment and starts ACRA's SenderService, then the app's sender factory is
 * called directly to build the mail draft. A mail app is registered where needed, because without
 * one the send button is disabled.
 */
package au.com.lorsaro.droidsetfree;

import static au.com.lorsaro.droidsetfree.InfoTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import au.com.lorsaro.droidsetfree.logging.LocalReportSenderFactory;

import java.io.File;
import java.util.Locale;

import org.acra.ACRA;
import org.acra.ACRAConstants;
import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.file.CrashReportPersister;
import org.acra.sender.SenderService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Issue 10, job 8: the crash report dialog. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The default locale is captured at construction so that tearDown can put it back.
     */
    private final Locale locale = Locale.getDefault();
    private File report;

    @Before
    public void setUp() throws Exception {
        // ACRA keeps reports that wait for the user's answer in this folder.
        report = new File(app.getDir("ACRA-unapproved", Context.MODE_PRIVATE), "report.stacktrace");
        CrashReportData data = new CrashReportData();
        data.putString(ReportField.STACK_TRACE, "java.lang.IllegalStateException: boom");
        data.putString(ReportField.PHONE_MODEL, "Model X");
        // store writes the fields to the file so that load can read them back after the dialog
        // runs.
        new CrashReportPersister().store(data, report);
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    /**
     * Makes ACTION_SEND with type message/rfc822 resolve to an activity, which is what the screen
     * checks before it enables sending.
     */
    private void installMailApp() {
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "com.example.mail.Compose";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("message/rfc822"), mail);
    }

    private CrashReportActivity crash() {
        Intent intent = new Intent(app, CrashReportActivity.class)
                .putExtra(ACRAConstants.EXTRA_REPORT_CONFIG, ACRA.getConfig())
                .putExtra(ACRAConstants.EXTRA_REPORT_FILE, report)
                .putExtra(ACRAConstants.EXTRA_REPORT_EXCEPTION, new IllegalStateException("boom"));
        // setup runs create, start and resume, which shows the report dialog.
        return Robolectric.buildActivity(CrashReportActivity.class, intent).setup().get();
    }

    @Test
    public void sendHandsAMailDraftWithReportAndCommentToTheMailApp() throws Exception {
        installMailApp();
        CrashReportActivity activity = crash();
        AlertDialog dialog = latestDialog();
        // With a mail app available, the send button is enabled and the message is the bug text.
        assertTrue(dialog.getButton(YES).isEnabled());
        assertEquals(app.getString(R.string.bug_msg), ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString());
        CrashReportActivity.getCommentInput(activity).setText("It crashed while saving");
        press(dialog, YES);
        assertTrue(activity.isFinishing());

        // The comment is stored in the report and ACRA's sender service is started for it.
        CrashReportData stored = new CrashReportPersister().load(report);
        assertEquals("It crashed while saving", stored.getProperty(ReportField.USER_COMMENT));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(SenderService.class.getName(), service.getComponent().getClassName());

        // The service sends through the app's sender: a mail draft for the mail app.
        new LocalReportSenderFactory().create(app, ACRA.getConfig()).send(app, stored);
        Intent draft = shadowOf(app).getNextStartedActivity();
        // Skips other started activities until the ACTION_SEND draft appears. A null ends the
        // loop.
        while (draft != null && !Intent.ACTION_SEND.equals(draft.getAction())) {
            draft = shadowOf(app).getNextStartedActivity();
        }
        assertEquals("message/rfc822", draft.getType());
        assertArrayEquals(new String[] {app.getString(R.string.app_support)}, draft.getStringArrayExtra(Intent.EXTRA_EMAIL));
        String body = draft.getStringExtra(Intent.EXTRA_TEXT);
        // The body must carry the comment, the phone model stored in setUp and the trace message.
        assertTrue(body, body.contains("It crashed while saving") && body.contains("Model X") && body.contains("boom"));
    }

    @Test
    public void sendAsksNoFurtherQuestion() {
        installMailApp();
        crash();
        AlertDialog dialog = latestDialog();
        press(dialog, YES);
        // The same dialog is still the latest one, so pressing send opened no further dialog.
        assertSame(dialog, latestDialog());
    }

    @Test
    public void withoutAMailAppSendIsDisabledAndTheScreenSaysWhy() {
        CrashReportActivity activity = crash();
        AlertDialog dialog = latestDialog();
        assertFalse(dialog.getButton(YES).isEnabled());
        assertEquals(app.getString(R.string.h_mail_client), ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString());
        // The comment field is hidden because the report cannot be sent.
        assertEquals(View.GONE, CrashReportActivity.getCommentInput(activity).getVisibility());
    }

    @Test
    public void cancelAfterTypingAsksFirstThenDiscards() {
        installMailApp();
        CrashReportActivity activity = crash();
        AlertDialog dialog = latestDialog();
        CrashReportActivity.getCommentInput(activity).setText("some words");
        // Pressing NO after typing raises a discard question instead of finishing.
        press(dialog, NO);
        assertFalse(activity.isFinishing());
        AlertDialog ask = latestDialog();
        assertEquals(app.getString(R.string.label_prompt_discard), ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        press(ask, YES);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelAfterTypingAsksOnceAndYesDeletesTheReport() {
        installMailApp();
        CrashReportActivity activity = crash();
        CrashReportActivity.getCommentInput(activity).setText("some words");
        press(latestDialog(), NO);
        // The report dialog and one question.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        press(latestDialog(), YES);
        // Confirming the discard deletes the stored report file.
        assertFalse(report.exists());
    }
}
