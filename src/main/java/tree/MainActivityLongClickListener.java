/*
 * Maps long presses on MainActivity's controls to the matching system settings screen or app
 * activity. The pressed view is compared by identity against each control's getter, and only the
 * first match acts. Some targets open only when a condition holds: a Bluetooth PAN connection,
 * mobile data, Wi-Fi availability or a minimum API level. The press is always reported as handled.
 */
package tree;

import android.content.Intent;
import android.view.View;

import au.com.lorsaro.droidsetfree.LogActivity;
import au.com.lorsaro.droidsetfree.MainActivity;
import au.com.lorsaro.droidsetfree.SecurityActivity;

public class MainActivityLongClickListener implements View.OnLongClickListener {
  /**
   * The activity supplies both the control views for comparison and the context used to open
   * screens.
   */
  public final MainActivity activity;

  public MainActivityLongClickListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onLongClick(View view) {
    // Bluetooth settings open only while a PAN connection exists; otherwise the long press does
    // nothing.
    if (view == MainActivity.getBluetoothToggle(activity)) {
      if (BluetoothUtils.isPanConnected(MainActivity.getContext(activity))) {
        SettingsIntents.openBluetoothSettings(MainActivity.getContext(activity));
      }
    } else if (view == MainActivity.getDeviceButton(activity)) {
      SettingsIntents.openDeviceInfoSettings(MainActivity.getContext(activity));
    } else if (view == MainActivity.getGpsToggle(activity)) {
      // With location requests enabled on a new enough API level, in-app settings page 1 opens;
      // otherwise the system location screen opens.
      if (AppState.locationRequestEnabled && ApiLevel.isAboveApi16()) {
        MainActivity.openSettingsPage(activity, 1);
      } else {
        SettingsIntents.openLocationSettings(MainActivity.getContext(activity));
      }
    } else if (view == MainActivity.getNetworkToggle(activity)) {
      if (TelephonyUtil.isMobileConnected(MainActivity.getContext(activity))) {
        SettingsIntents.openDataRoamingSettings(MainActivity.getContext(activity));
      }
    } else if (view == MainActivity.getPlaneToggle(activity)) {
      SettingsIntents.openAirplaneModeSettings(MainActivity.getContext(activity));
    } else if (view == MainActivity.getRingerButton(activity) || view == MainActivity.getVolumeButton(activity)) {
      SettingsIntents.openSoundSettings(MainActivity.getContext(activity));
    } else if (view == MainActivity.getRotateToggle(activity) || view == MainActivity.getBrightnessButton(activity) || view == MainActivity.getTimeoutButton(activity)) {
      SettingsIntents.openDisplaySettings(MainActivity.getContext(activity));
    } else if (view == MainActivity.getSecurityButton(activity)) {
      if (ApiLevel.isAboveApi7()) {
        MainActivity.getContext(activity).startActivity(new Intent(MainActivity.getContext(activity), SecurityActivity.class));
      }
    } else if (view == MainActivity.getScreenLockButton(activity)) {
      SettingsIntents.openSetPasswordSettings(MainActivity.getContext(activity));
    } else if (view == MainActivity.getSyncToggle(activity)) {
      // Sync opens in-app settings page 3 rather than a system screen.
      MainActivity.openSettingsPage(activity, 3);
    } else if (view == MainActivity.getUsbTetherToggle(activity)) {
      if (ApiLevel.isAboveApi7()) {
        SettingsIntents.openTetherSettings(MainActivity.getContext(activity));
      }
    } else if (view == MainActivity.getWifiToggle(activity)) {
      if (WifiUtils.isWifiAvailable(MainActivity.getContext(activity))) {
        SettingsIntents.openWifiSettings(MainActivity.getContext(activity));
      }
    } else if (view == MainActivity.getStatusScroll(activity) || view == MainActivity.getStatusText(activity)) {
      MainActivity.getContext(activity).startActivity(new Intent(MainActivity.getContext(activity), LogActivity.class));
    }

    // Returning true consumes the long press even when no control matched.
    return true;
  }
}
