package au.com.lorsaro.droidsetfree;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import au.com.lorsaro.droidsetfree.util.ApplicationUtil;

import tree.AboutActivityClickListener;
import tree.ActivityHolder;
import tree.ActivityRestarter;
import tree.ApiLevel;
import tree.AppState;
import tree.BaseActivity;
import tree.HelpLinkMovementMethod;
import tree.ScrollUtils;

/**
 * View manages the about dialog which contains links to the privacy policy, terms of use and the icon license.
 */
@SuppressWarnings("WeakerAccess")
public class AboutActivity extends BaseActivity {
    /**
     * Comes from ActivityHolder.getInstance, so every screen that calls it gets the same holder
     * object.
     */
    public final ActivityHolder activityTracker = ActivityHolder.getInstance();
    public final ActivityRestarter screenRefresher = new ActivityRestarter();

    // widgets
    public Button okButton;

    /**
     * Built when the field is initialised, before onCreate runs; okButton receives it once
     * onCreate has looked the button up.
     */
    public final View.OnClickListener okClickListener = new AboutActivityClickListener(this);

    /**
     * Static accessor for the OK button, which stays null until onCreate has found it.
     */
    public static Button getOkButton(AboutActivity activity) {
        return activity.okButton;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        activityTracker.activity = this;
        screenRefresher.restartActivities(this);
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityTracker.activity = this;
        setContentView(R.layout.activity_about);
        // setFinishOnTouchOutside exists only from API level 11, so it is called behind this
        // check, and the NewApi lint suppression on onCreate covers it.
        if (ApiLevel.isAboveApi10()) {
            this.setFinishOnTouchOutside(false);
        }

        TextView title = findViewById(R.id.tvAppTitle);
        title.setText(ApplicationUtil.getAppTitle(this, true));
        TextView copyright = findViewById(R.id.tvCopyright);
        String copyStr = getString(R.string.lic_copyright);
        if (ApiLevel.containsFormatSpecifier(copyStr)) {
            copyright.setText(String.format(copyStr, getString(R.string.copyright2)));
        }
        TextView agreement = findViewById(R.id.tvAgreement);

        // Non-breaking spaces keep each link label on one line when the text wraps.
        String privacyText = getString(R.string.lic_privacy_policy).replaceAll(" ", "\u00A0");
        String touText = getString(R.string.lic_tou).replaceAll(" ", "\u00A0");
        // Six arguments, in two groups of link opening string, label and closing string: first the
        // privacy policy, then the terms of use.
        String agreeText = String.format(getString(R.string.lic_agreement_desc),
                getString(R.string.html_privacy_policy_web_link),
                privacyText,
                getString(R.string.html_a_end_tag),
                getString(R.string.html_tou_web_link),
                touText,
                getString(R.string.html_a_end_tag));

        agreement.setText(HelpLinkMovementMethod.fromHtml(agreeText));
        agreement.setMovementMethod(new HelpLinkMovementMethod());

        TextView lgpl = findViewById(R.id.tvLgpl);
        lgpl.setText(HelpLinkMovementMethod.fromHtmlFormat(getString(R.string.lic_icon),
                getString(R.string.html_lgpl_start_tag),
                getString(R.string.html_a_end_tag)));
        lgpl.setMovementMethod(new HelpLinkMovementMethod());

        okButton = findViewById(R.id.btnOK);
        okButton.setOnClickListener(okClickListener);
        ScrollUtils.setDialogScreenWidth(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activityTracker.clear();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // The flag is cleared before the restart, so a later onResume sees false unless something
        // sets it again.
        if (AppState.restartPending) {
            AppState.restartPending = false;
            screenRefresher.restartActivities(this);
        }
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

    public static ActivityHolder getActivityTracker(AboutActivity activity) {
        return activity.activityTracker;
    }
}
