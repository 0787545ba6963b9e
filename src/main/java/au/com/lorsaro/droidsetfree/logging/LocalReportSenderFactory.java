/*
 * Plugs a crash report sender into ACRA, which calls create to obtain one.
 */
package au.com.lorsaro.droidsetfree.logging;

import android.content.Context;

import org.acra.config.ACRAConfiguration;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderFactory;

import tree.EmailReportSender;

/**
 * Creates the crash report sender
 * @see EmailReportSender
 */
public class LocalReportSenderFactory implements ReportSenderFactory {

    @Override
    public ReportSender create(Context context, ACRAConfiguration config) {
        // Builds a fresh sender on every call from the given context and configuration.
        return new EmailReportSender(context, config);
    }

}
