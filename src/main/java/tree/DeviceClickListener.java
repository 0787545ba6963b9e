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
        // Views are matched by identity against the activity's own widgets, and clicks on other
        // views do nothing.
        if (view == DeviceActivity.getConfirmCheck(activity)) {
            Context context = DeviceActivity.getContext(activity);
            boolean confirm = DeviceActivity.getConfirmCheck(activity).isChecked();
            // The checkbox state is stored as a preference before the refresh runs.
            PrefsUtil.putBoolean(context, context.getString(R.string.code_device_hint), confirm);
            DeviceActivity.refreshDeviceState(activity);
        } else if (view == DeviceActivity.getActionButton(activity)) {
            // The action runs first, then finishDeviceAction.
            DeviceActivity.runDeviceAction(activity);
            DeviceActivity.finishDeviceAction(activity);
        } else if (view == DeviceActivity.getHelpButton(activity)) {
            HelpLinkMovementMethod.openHelpLink(DeviceActivity.getContext(activity),
                    DeviceActivity.getContext(activity).getString(R.string.html_site_device));
        }
    }
}
