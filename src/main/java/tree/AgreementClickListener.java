/*
 * Routes clicks on the agreement screen. Accepting stores a true acceptance flag in preferences
 * and then moves to the main screen. Declining shows a prompt, and any other view is ignored.
 */
package tree;

import android.content.Context;
import android.view.View;

import au.com.lorsaro.droidsetfree.AgreementActivity;
import au.com.lorsaro.droidsetfree.R;

public class AgreementClickListener implements View.OnClickListener {
    public final AgreementActivity activity;

    public AgreementClickListener(AgreementActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (v == AgreementActivity.getAcceptButton(activity)) {
            Context context = AgreementActivity.getContext(activity);
            // The flag is written before goToMain is called, so the acceptance is recorded before
            // the app moves on.
            PrefsUtil.putBoolean(context, context.getString(R.string.code_accept_agreement), true);

            AgreementActivity.goToMain(activity);
        } else if (v == AgreementActivity.getDeclineButton(activity)) {
            AgreementActivity.showDeclinePrompt(activity);
        }
    }
}
