/*
 * Shows ACRA's crash-report prompt as an AlertDialog with a comment field and OK/Cancel buttons;
 * ACRA's base class invokes init. Whether an email client is available decides the message text,
 * whether the comment field is visible, and whether OK is enabled. OK sends the typed comment with
 * sendCrash. Cancel, Back or a touch outside asks for confirmation once text exists, and a
 * confirmed discard cancels the pending reports. The dialog is shown and hidden together with the
 * activity window's focus.
 */
package au.com.lorsaro.droidsetfree;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import org.acra.dialog.BaseCrashReportDialog;

import tree.CrashReportFocusListener;
import tree.DialogUtils;
import tree.EmailChecker;
import tree.HelpLinkMovementMethod;
import tree.KeyboardUtils;
import tree.LocaleUtil;
import tree.ThemeUtils;

public class CrashReportActivity extends BaseCrashReportDialog implements DialogInterface.OnCancelListener,
        DialogInterface.OnClickListener {

    private AlertDialog dialog;
    private EditText commentInput;
    private TextView messageView;

    /**
     * Focus listener built with this activity; it reaches the comment field through
     * getCommentInput.
     */
    private View.OnFocusChangeListener focusListener = new CrashReportFocusListener(this);

    public static EditText getCommentInput(CrashReportActivity activity) {
        return activity.commentInput;
    }

    private void closeReport() {
        // Hides the keyboard before dismissing so it does not stay open after the dialog is gone.
        KeyboardUtils.setSoftInputHidden(this);

        if (this.dialog != null) {
            this.dialog.dismiss();
        }
    }

    private void bindViews() {
        // An AlertDialog's custom view can only be found after the dialog is created and shown, so
        // this runs after show in init.
        this.commentInput = this.dialog.findViewById(R.id.etInput);
        this.messageView = this.dialog.findViewById(R.id.tvMessage);
    }

    @Override
    public void init(final Bundle savedInstanceState) {
        // Switches to the system locale before the builder reads any strings, so the dialog text
        // uses it.
        LocaleUtil.setLocale(this, LocaleUtil.getSystemLocale());

        AlertDialog.Builder builder = createDialogBuilder(this);

        builder.setIcon(R.drawable.ic_launcher);

        builder.setTitle(R.string.bug_heading);

        builder.setView(R.layout.custom_crash_report);

        builder.setPositiveButton(R.string.btn_ok, this);

        builder.setNegativeButton(R.string.btn_cancel, this);

        this.dialog = builder.create();
        this.dialog.show();

        // A touch outside cancels the dialog, which routes to onCancel and the discard prompt.
        this.dialog.setCanceledOnTouchOutside(true);
        this.dialog.setOnCancelListener(this);

        // All controls are cached for later use
        bindViews();

        this.commentInput.setOnFocusChangeListener(this.focusListener);

        // Apply the initial state
        updateDialog(this.dialog);
    }

    private static AlertDialog.Builder createDialogBuilder(Context context) {
        return new AlertDialog.Builder(context, ThemeUtils.getAlertDialogStyle(context));
    }

    private boolean hasMailClient() {
        return EmailChecker.isEmailClientAvailable(this);
    }

    private void updateDialog(AlertDialog dialog) {
        // Checks mail client availability again for each control. With a client: bug_msg, a
        // visible comment field and OK enabled. Without one: h_mail_client, the field removed and
        // OK disabled.
        if (this.messageView != null) {
            if (hasMailClient()) {
                this.messageView.setText(getString(R.string.bug_msg));
            } else {
                this.messageView.setText(getString(R.string.h_mail_client));
            }
        }

        if (this.commentInput != null) {
            commentInput.requestFocus();

            int visibility = hasMailClient() ? View.VISIBLE : View.GONE;

            commentInput.setVisibility(visibility);
        }

        // getButton gives a usable button only once the dialog is shown, which holds at both call
        // sites.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(hasMailClient());
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Send button
        if (which == AlertDialog.BUTTON_POSITIVE) {
            // Falls back to the not-available label when there is no field or text. The empty
            // second argument passes no user email to ACRA.
            String comments = (this.commentInput != null) && (this.commentInput.getText() != null) ? this.commentInput
                    .getText().toString() : getString(R.string.label_not_available);

            sendCrash(comments, "");

            finish();
        } else {
            // Text typed into the field triggers a confirmation; an empty field discards the
            // pending reports and closes immediately.
            if ((this.commentInput.getText() != null) && (this.commentInput.getText().length() > 0)) {
                confirmDiscard();
            } else {
                cancelReports();

                finish();
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Back or a touch outside the report dialog asks whether to discard the report; the
        // buttons are handled in onClick.
        confirmDiscard();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reopens the keyboard when returning with the comment field focused.
        if ((this.commentInput != null) && this.commentInput.hasFocus()) {
            KeyboardUtils.showKeyboard(this, this.commentInput);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Follows the activity window's focus. On gain the dialog is shown again and refreshed,
        // including the mail client check, and the field takes focus; on loss it is hidden.
        if (hasFocus) {
            this.dialog.show();

            updateDialog(this.dialog);
            this.commentInput.requestFocus();
        } else {
            this.dialog.hide();
        }
    }

    /**
     * Asks whether the report should be discarded; on yes the reports are cancelled and the report is closed, on no
     * the dialog is shown again.
     */
    private void confirmDiscard() {
        // The no action asks for a visible soft keyboard before showing the report dialog again,
        // so typing can resume at once.
        DialogUtils.showYesNoDialog(this, getString(R.string.label_confirmation),
                HelpLinkMovementMethod.fromHtml(getString(R.string.label_prompt_discard)),
                new Runnable() {
                    @Override
                    public void run() {
                        CrashReportActivity.this.cancelReports();
                        closeReport();
                        CrashReportActivity.this.finish();
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        // The keyboard opens when the report dialog comes back.
                        CrashReportActivity.this.dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

                        CrashReportActivity.this.dialog.show();
                    }
                });
    }
}
