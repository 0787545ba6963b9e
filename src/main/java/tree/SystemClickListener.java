/*
 * Dispatches clicks in a SystemActivity by comparing the clicked view, by identity, with the
 * activity's views. Cancel finishes the activity, help opens the system help page, the confirm
 * checkbox stores its state, and six buttons call runSystemAction with their own codes. Only the
 * first matching branch runs, and other views are ignored.
 */
package tree;

import android.view.View;

import au.com.lorsaro.droidsetfree.R;
import au.com.lorsaro.droidsetfree.SystemActivity;

public class SystemClickListener implements View.OnClickListener {
    public final SystemActivity activity;

    public SystemClickListener(SystemActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (view == SystemActivity.getCancelButton(activity)) {
            activity.finish();
        } else if (view == SystemActivity.getHelpButton(activity)) {
            HelpLinkMovementMethod.openHelpLink(SystemActivity.getContext(activity),
                    SystemActivity.getContext(activity).getString(R.string.html_site_system));
        } else if (view == SystemActivity.getConfirmCheck(activity)) {
            // Saves the checkbox's current checked state under the code_confirm_system key on
            // every click, so the preference follows each toggle.
            PrefsUtil.putBoolean(SystemActivity.getContext(activity),
                    SystemActivity.getContext(activity).getString(R.string.code_confirm_system),
                    SystemActivity.getConfirmCheck(activity).isChecked());
        } else if (view == SystemActivity.getShutdownButton(activity)) {
            // Codes follow button order, shutdown 0 through download 5; runSystemAction chooses
            // the action from this number alone, so renumbering here changes which action a button
            // triggers.
            SystemActivity.runSystemAction(activity, 0);
        } else if (view == SystemActivity.getRebootButton(activity)) {
            SystemActivity.runSystemAction(activity, 1);
        } else if (view == SystemActivity.getHotRebootButton(activity)) {
            SystemActivity.runSystemAction(activity, 2);
        } else if (view == SystemActivity.getRecoveryButton(activity)) {
            SystemActivity.runSystemAction(activity, 3);
        } else if (view == SystemActivity.getBootloaderButton(activity)) {
            SystemActivity.runSystemAction(activity, 4);
        } else if (view == SystemActivity.getDownloadButton(activity)) {
            SystemActivity.runSystemAction(activity, 5);
        }
    }
}
