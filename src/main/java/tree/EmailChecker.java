/*
 * Asks the package manager, with no flags, for activities that match a mail send intent, and
 * treats a non-empty list as an available client. Nothing is sent or started here.
 */
package tree;

import android.content.Context;
import android.content.Intent;

/**
 * Tells whether a mail app is present to take the crash report draft.
 */
public class EmailChecker {

    /**
     * True when at least one activity handles the same ACTION_SEND of message/rfc822 that
     * EmailReportSender starts.
     */
    public static boolean isEmailClientAvailable(final Context context) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
