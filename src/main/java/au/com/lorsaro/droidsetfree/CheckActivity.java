package au.com.lorsaro.droidsetfree;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import au.com.lorsaro.droidsetfree.util.ApplicationUtil;

import tree.ActivityRestarter;
import tree.ApiLevel;
import tree.AppState;
import tree.BaseCompatActivity;
import tree.CheckCloseListener;
import tree.PrefsUtil;
import tree.ThemeUtils;

public class CheckActivity extends BaseCompatActivity {

    private TextView statusView;
    private Button okButton;
    private final ActivityRestarter uiRefresher = new ActivityRestarter();
    private View.OnClickListener okClickListener = new CheckCloseListener(this);

    public static Button getOkButton(CheckActivity activity) {
        return activity.okButton;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be specified before the call to super
        ThemeUtils.applyTheme(this, 2);

        super.onCreate(savedInstanceState);

        PrefsUtil.getInt(this, getString(R.string.code_asc), -1);

        final TextView titleView = findViewById(R.id.tvAppTitle);

        // The title view is optional in the layout, so a missing one is skipped.
        if (titleView != null) {
            titleView.setText(ApplicationUtil.getAppTitle(this, true));
        }

        this.statusView = findViewById(R.id.tvStatus);

        okButton = findViewById(R.id.btnOK);

        if (okButton != null) {
            // OK stays hidden on the success path; only the unsupported-version branch shows it.
            okButton.setVisibility(View.INVISIBLE);
            okButton.setOnClickListener(okClickListener);
        }

        // Only API levels 7 to 28 are supported
        boolean failed = android.os.Build.VERSION.SDK_INT < 7;

        if (!failed) {
            failed = Build.VERSION.SDK_INT > 28;
        }

        if (!failed) {
            String template = getString(R.string.lic_copyright);
            if (ApiLevel.containsFormatSpecifier(template)) {
                String copyrightText = String.format(template, getString(R.string.copyright2)) + AppState
                        .lineBreak + getString(R.string.lic_rights_reserved);

                // Show it on screen
                this.statusView.setText(copyrightText);
            }

            // finish only marks this activity to close, so the startActivity below still runs and
            // this screen does not remain behind the next one.
            finish();

            // The agreement flag defaults to false, so a missing preference opens
            // AgreementActivity.
            Intent intent = PrefsUtil.getBoolean(this, getString(R.string.code_accept_agreement), false) ? new
                    Intent(this, MainActivity.class) : new Intent(this, AgreementActivity.class);

            startActivity(intent);
        } else {
            this.statusView.setText(getString(R.string.msg_unsupport_version));

            if (okButton != null) {
                okButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_check;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // A configuration change hands this activity to the shared restarter helper.
        uiRefresher.restartActivities(this);
    }
}
