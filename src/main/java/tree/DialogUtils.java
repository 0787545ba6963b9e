/*
 * Every dialog goes through newDialogBuilder for the styled builder and through show, which
 * creates and displays it. The caller therefore gets back a dialog that is already visible and can
 * dismiss it later. Button lambdas route to runThenDismiss, which runs the caller's action first
 * and closes the dialog afterwards. The text-input helpers hide the keyboard before doing the
 * same. The progress dialog has no buttons and closes only through the caller, for example via
 * startCountdown.
 */
package tree;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import au.com.lorsaro.droidsetfree.R;

/**
 * The app's dialogs, built on the support AlertDialog with the alert style ThemeUtils picks for the
 * theme setting. The Runnables handed in run when their button is pressed; a null one does nothing.
 */
public class DialogUtils {

    /** Milliseconds a progress dialog stays up once its countdown starts. */
    public static final long COUNTDOWN_MILLIS = 1000L;

    /**
     * The alert style is looked up from the context each time, so a theme change applies to the
     * next dialog built.
     */
    public static AlertDialog.Builder newDialogBuilder(final Context context) {
        return new AlertDialog.Builder(context, ThemeUtils.getAlertDialogStyle(context));
    }

    public static AlertDialog showYesNoDialog(final Context context, final String title, final CharSequence message,
                                              final Runnable onYes, final Runnable onNo) {
        // Yes and No both dismiss after their action, and dismissing does not fire an
        // OnCancelListener, so these buttons never reach a cancel listener.
        return show(newDialogBuilder(context).setTitle(title).setMessage(message)
                .setPositiveButton(context.getString(R.string.label_yes), (d, which) -> runThenDismiss(onYes, d, which))
                .setNegativeButton(context.getString(R.string.label_no), (d, which) -> runThenDismiss(onNo, d, which)));
    }

    public static AlertDialog showOkDialog(final Context context, final String title, final CharSequence message,
                                           final Runnable onOk) {
        return show(newDialogBuilder(context).setTitle(title).setMessage(message)
                .setPositiveButton(context.getString(R.string.btn_ok), (d, which) -> runThenDismiss(onOk, d, which)));
    }

    public static AlertDialog showOkCancelDialog(final Context context, final String title, final CharSequence message,
                                                 final Runnable onOk, final Runnable onCancel) {
        return show(newDialogBuilder(context).setTitle(title).setMessage(message)
                .setPositiveButton(context.getString(R.string.btn_ok), (d, which) -> runThenDismiss(onOk, d, which))
                .setNegativeButton(context.getString(R.string.btn_cancel), (d, which) -> runThenDismiss(onCancel, d, which)));
    }

    /** A spinning progress bar under the optional title/message; it cannot be cancelled by the user. */
    public static AlertDialog showProgressDialog(final Context context, final String title, final CharSequence message) {
        final ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        // Adds 30 pixels of padding above and below the spinner and none at the sides.
        progressBar.setPadding(0, 30, 0, 30);
        return show(newDialogBuilder(context).setTitle(title).setMessage(message).setView(progressBar)
                .setCancelable(false));
    }

    /** Dismisses the dialog once COUNTDOWN_MILLIS have passed. */
    public static void startCountdown(final AlertDialog dialog) {
        // Returns without waiting; the timer closes the dialog later.
        new DismissTimer(COUNTDOWN_MILLIS, COUNTDOWN_MILLIS, dialog).start();
    }

    /** The number of characters (code points) in the text; 0 for null. */
    public static int countCodePoints(final String text) {
        // A surrogate pair counts as one. For example, a string of two emoji outside the basic
        // plane has length 4 but counts 2.
        return text == null ? 0 : text.codePointCount(0, text.length());
    }

    /** The "remember my choice" box of the GPS prompt stores whether the choice is remembered. */
    public static void onGpsCheckChanged(final String choice, final Context context, final CheckBox checkBox,
                                         final CompoundButton buttonView, final boolean isChecked) {
        // The choice is stored under code_gps_choice on every toggle, not when the dialog closes.
        PrefsUtil.putBoolean(context, context.getString(R.string.code_gps_choice), isChecked);
    }

    /**
     * The action runs before dismissal, so it still sees the dialog open. If the action throws,
     * dismiss is never reached and the dialog stays showing.
     */
    public static void runThenDismiss(final Runnable runnable, final DialogInterface dialog, final int which) {
        if (runnable != null) {
            runnable.run();
        }
        dialog.dismiss();
    }

    /**
     * Works like runThenDismiss but ends with cancel, which also fires any OnCancelListener set on
     * the dialog.
     */
    public static void runThenCancel(final Runnable runnable, final DialogInterface dialog, final int which) {
        if (runnable != null) {
            runnable.run();
        }
        dialog.cancel();
    }

    /** OK of a text-input dialog: the text becomes AppState.currentProfileName before the runnable runs. */
    public static void confirmTextInput(final Runnable runnable, final EditText editText, final Context context,
                                        final DialogInterface dialog, final int which) {
        // The name is stored before the runnable runs so that the runnable can read it from
        // AppState. The text is taken as typed, untrimmed, and can be empty.
        AppState.currentProfileName = editText.getText().toString();
        KeyboardUtils.hideKeyboard(context, editText);
        runThenDismiss(runnable, dialog, which);
    }

    public static void cancelTextInput(final Runnable runnable, final Context context, final EditText editText,
                                       final DialogInterface dialog, final int which) {
        KeyboardUtils.hideKeyboard(context, editText);
        runThenCancel(runnable, dialog, which);
    }

    /** Shows the dialog; links in its message open through HelpLinkMovementMethod. */
    private static AlertDialog show(final AlertDialog.Builder builder) {
        // show must come first, because findViewById on an AlertDialog finds the message view only
        // once the dialog has been shown and its content built.
        final AlertDialog dialog = builder.create();
        dialog.show();
        // Only the standard message view gets the link handling; custom views such as the progress
        // bar do not.
        final TextView messageView = dialog.findViewById(android.R.id.message);
        if (messageView != null) {
            messageView.setMovementMethod(new HelpLinkMovementMethod());
        }
        return dialog;
    }
}
