/*
 * Shows the app agreement with privacy-policy and terms-of-use links and lets the user accept or
 * decline it. Both buttons share one AgreementClickListener built around this activity. goToMain
 * finishes this screen and starts MainActivity, while showDeclinePrompt asks for confirmation and,
 * on yes, only finishes. The layout comes from getLayoutResId and the theme is applied before the
 * base onCreate.
 */
package au.com.lorsaro.droidsetfree;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import au.com.lorsaro.droidsetfree.util.ApplicationUtil;

import tree.ActivityRestarter;
import tree.AgreementClickListener;
import tree.ApiLevel;
import tree.BaseCompatActivity;
import tree.DeviceUtils;
import tree.DialogUtils;
import tree.HelpLinkMovementMethod;
import tree.IntegrityChecker;
import tree.ThemeUtils;

/**
 * This class provides the user with the ability to accept, decline or review the app agreement. Once the user
 * accepts the agreement, the activity closes and the main screen is started. The decline button brings up a dialog
 * where the user can acknowledge the decline action. Upon confirming the decline action, the activity closes without
 * starting the main screen.
 */
@SuppressWarnings("WeakerAccess")
public class AgreementActivity extends BaseCompatActivity {
    /**
     * Set to this activity in onCreate; showDeclinePrompt reads it, so that method must only run
     * after onCreate.
     */
    public Context context;
    public final ActivityRestarter screenRefresher = new ActivityRestarter();

    // objects
    public View.OnClickListener buttonClickListener = new AgreementClickListener(this);

    // widgets
    public Button acceptButton;
    public Button declineButton;
    public AlertDialog dialog;
    public TextView agreementView;

    public static Button getAcceptButton(AgreementActivity activity) {
        return activity.acceptButton;
    }

    public static Button getDeclineButton(AgreementActivity activity) {
        return activity.declineButton;
    }

    /**
     * Supplies the layout to the base class, because this class never calls setContentView.
     * agreementView and both buttons are dereferenced without null checks, so the layout must
     * contain them.
     */
    @Override
    public int getLayoutResId() {
        return R.layout.activity_agreement;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        screenRefresher.restartActivities(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate, since a theme set after views are inflated
        // does not change them.
        ThemeUtils.applyTheme(this, 2);
        super.onCreate(savedInstanceState);
        IntegrityChecker.scheduleIntegrityCheck(this);
        context = this;

        TextView title = (TextView) findViewById(R.id.tvAppTitle);
        if (title != null) {
            title.setText(ApplicationUtil.getAppTitle(this, true));
        }

        TextView copyright = (TextView) findViewById(R.id.tvCopyright);
        if (copyright != null) {
            String copyStr = getString(R.string.lic_copyright);
            if (ApiLevel.containsFormatSpecifier(copyStr)) {
                copyright.setText(String.format(copyStr, getString(R.string.copyright2)));
            }
        }

        agreementView = (TextView) findViewById(R.id.tvAgreement);
        // Spaces become non-breaking spaces so each link label stays on one line; the six format
        // arguments form two groups of link opening string, label and closing string.
        String privacyText = getString(R.string.lic_privacy_policy).replaceAll(" ", "\u00A0");
        String touText = getString(R.string.lic_tou).replaceAll(" ", "\u00A0");
        String agreeText = String.format(getString(R.string.lic_agreement_desc),
                getString(R.string.html_privacy_policy_web_link),
                privacyText,
                getString(R.string.html_a_end_tag),
                getString(R.string.html_tou_web_link),
                touText,
                getString(R.string.html_a_end_tag));
        agreementView.setText(HelpLinkMovementMethod.fromHtml(agreeText));
        agreementView.setMovementMethod(new HelpLinkMovementMethod());

        // On tablets the agreement text is centred; on other devices it is aligned to the start
        // edge.
        if (DeviceUtils.isTablet(this)) {
            agreementView.setGravity(Gravity.CENTER);
        } else {
            agreementView.setGravity(Gravity.START);
        }

        acceptButton = (Button) findViewById(R.id.btnAccept);
        declineButton = (Button) findViewById(R.id.btnDecline);

        acceptButton.setOnClickListener(buttonClickListener);
        declineButton.setOnClickListener(buttonClickListener);
    }

    @Override
    public void onDestroy() {
        // Dismissing the decline dialog keeps it from outliving the activity's window, and nulling
        // the field drops the stale reference.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    public static Context getContext(AgreementActivity activity) {
        return activity.context;
    }

    public static void showDeclinePrompt(final AgreementActivity activity) {
        Context context = activity.context;
        // The no action is null, so answering no only closes the dialog. The returned dialog is
        // stored for onDestroy.
        activity.dialog = DialogUtils.showYesNoDialog(context, context.getString(R.string.btn_decline),
                HelpLinkMovementMethod.fromHtml(activity.context.getString(R.string.lic_agreement_prompt)),
                () -> activity.finish(), null);
    }

    public static void goToMain(final AgreementActivity activity) {
        // finish only marks the activity to close, so startActivity still runs afterwards; the
        // agreement screen does not stay on the back stack beneath MainActivity.
        activity.finish();
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
    }
}
