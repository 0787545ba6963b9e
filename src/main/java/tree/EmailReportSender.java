/*
 * Builds a plain-text crash report from ACRA report data and device details, and hands it to an
 * email app through an ACTION_SEND intent addressed to the app_support string. send uses two
 * contexts. The context it receives supplies the address, comment label and subject, and starts
 * the activity. The context stored by the constructor supplies the yes/no labels, the device admin
 * check and the info lines. The body is built in a fixed order: user comment, device lines, then
 * the stack trace. A device with no matching app is logged and raised as a ReportSenderException.
 */
package tree;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import au.com.lorsaro.droidsetfree.R;
import au.com.lorsaro.droidsetfree.util.ApplicationUtil;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.config.ACRAConfiguration;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

public class EmailReportSender implements ReportSender {

    public Context context;

    /**
     * The configuration argument is not kept; only the context is stored.
     */
    public EmailReportSender(Context contextParam, ACRAConfiguration configParam) {
        context = contextParam;
    }

    @Override
    public void send(Context context,CrashReportData report) throws ReportSenderException {


        StringBuilder     body   = new StringBuilder();
        String            adminStatus;
        String            emailTo;
        String            rootedStatus;

        // The recipient address is the app_support string resource.
        emailTo = context.getString(R.string.app_support);

        // body builds the email text (EXTRA_TEXT); the subject line is bug_heading.
        TextHelper.appendStringAndSuffix(context, R.string.bug_comment, body, ": ");

        // get gives null for a report without a comment (getProperty would throw there).
        final String userComment = report.get(ReportField.USER_COMMENT) == null ? null
                : report.get(ReportField.USER_COMMENT).toString();

        // An empty comment counts as missing and is replaced by the label_not_available text.
        if (userComment != null
        &&  userComment.length() != 0) {
            body.append(report.get(ReportField.USER_COMMENT));
        } else {
            body.append(context.getString(R.string.label_not_available));
        }

        body.append(AppState.lineBreak);

        // The yes/no labels for device admin and root are worked out before the body block, which
        // inserts them as plain text.
        if (DeviceAdmin.isAdminActive(this.context)) {
            adminStatus = this.context.getResources().getString(R.string.label_yes);
        } else {
            adminStatus = this.context.getResources().getString(R.string.label_no);
        }

        if (RootShell.isRooted()) {
            rootedStatus = this.context.getResources().getString(R.string.label_yes);
        } else {
            rootedStatus = this.context.getResources().getString(R.string.label_no);
        }

        // Appends one "label: value" line each for package, app version, firmware release, build,
        // manufacturer, model, device admin, root, current time and system locale, then a blank
        // line and the stack trace. Because of string concatenation, a missing model or stack
        // trace appears as the text null.
        body.append(this.context.getResources().getString(R.string.bug_package_name) + ": " +
                ApplicationUtil.getPackageInfo(this.context).packageName + AppState.lineBreak +
                this.context.getResources().getString(R.string.bug_app_version) + ": " +
                ApplicationUtil.getVersionName(this.context) + AppState.lineBreak +
                this.context.getResources().getString(R.string.device_firmware_version) + ": " +
                DeviceUtils.getFirmwareRelease(this.context) + AppState.lineBreak +
                this.context.getResources().getString(R.string.device_firmware_build_no) + ": " +
                DeviceUtils.getDisplay() + AppState.lineBreak +
                this.context.getResources().getString(R.string.device_manufacturer) + ": " +
                DeviceUtils.getManufacturer() + AppState.lineBreak +
                this.context.getResources().getString(R.string.device_model) + ": " +
                report.get(ReportField.PHONE_MODEL) + AppState.lineBreak +
                this.context.getResources().getString(R.string.device_admin_success) + ": " +
                adminStatus + AppState.lineBreak +
                this.context.getResources().getString(R.string.device_rooted) + ": " +
                rootedStatus + AppState.lineBreak +
                this.context.getResources().getString(R.string.bug_timestamp) + ": " +
                DateTimeUtils.formatDateTime(System.currentTimeMillis(), 0, 0) + AppState.lineBreak +
                this.context.getResources().getString(R.string.pref_lang) + ": " +
                LocaleUtil.getSystemLocale().getDisplayName() + AppState.lineBreak + AppState.lineBreak +
                this.context.getResources().getString(R.string.bug_stacktrace) +
                ":" + AppState.lineBreak +
                report.get(ReportField.STACK_TRACE));

        String bodyText = String.valueOf(body);

        try {

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            // The message/rfc822 type limits the choice to apps that handle email.
            sendIntent.setType("message/rfc822");
            sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {emailTo});
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, String.valueOf(context.getString(R.string.bug_heading)));
            sendIntent.putExtra(Intent.EXTRA_TEXT, bodyText);
            // The new-task flag lets startActivity work when the context passed in is not an
            // activity.
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(sendIntent);

        } catch (ActivityNotFoundException aNFE) {

            // The failure is logged with the caller location and then reported back to ACRA as a
            // ReportSenderException carrying the original message.
            LogHelper.logMessage("LocalReportSender", LogHelper.getCallerLocation() + "ActivityNotFoundException: " +
                    aNFE.fillInStackTrace());

            throw new ReportSenderException(aNFE.getMessage());
        }
    }
}
