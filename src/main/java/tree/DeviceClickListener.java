/*
 * Routes clicks from a DeviceActivity's views to actions by comparing the clicked view, by
 * identity, with the activity's hint toggle, save button and help button in turn. Each branch gets
 * its views and context through the activity's static accessors, so the listener keeps no state
 * beyond the activity reference.
 */
package tree;

import android.content.Context;
import android.view.View;

import au.com.lorsaro.droidsetfree.DeviceActivity;
import au.com.lorsaro.droidsetfree.R;

public class DeviceClickListener implements View.OnClickListener {
    public final DeviceActivity activity;

    public DeviceClickListener(DeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (view == DeviceActivity.getHintToggle(activity)) {
            Context context = DeviceActivity.getActivityContext(activity);
            boolean confirm = DeviceActivity.getHintToggle(activity).isChecked();
            // Stores the toggle's checked state as a boolean preference under the code_device_hint
            // key, then refreshes the activity's status.
            PrefsUtil.putBoolean(context, context.getString(R.string.code_device_hint), confirm);
            DeviceActivity.refreshStatus(activity);
        } else if (view == DeviceActivity.getSaveButton(activity)) {
            // The old save folder is cleared first, then the export task writes the info anew.
            DeviceActivity.triggerClearSaveDirectory(activity);
            DeviceActivity.triggerDeviceExport(activity);
        } else if (view == DeviceActivity.getHelpButton(activity)) {
            HelpLinkMovementMethod.openHelpLink(DeviceActivity.getActivityContext(activity),
                    DeviceActivity.getActivityContext(activity).getString(R.string.html_site_device));
        }
    }
}
