package tree;

import android.content.Intent;
import android.view.View;

import au.com.lorsaro.droidsetfree.LogActivity;
import au.com.lorsaro.droidsetfree.MainActivity;
import au.com.lorsaro.droidsetfree.SecurityActivity;

/**
 * Maps each long-pressed view of the main screen to a settings screen or a request. Views are
 * matched by identity against the activity's getters, and some share a target (sound, display, log
 * labels).
 */
public class MainActivityLongClickListener implements View.OnLongClickListener {
  public final MainActivity activity;

  public MainActivityLongClickListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onLongClick(View view) {
    // Bluetooth settings open only while a PAN connection exists. Otherwise the press is still
    // consumed with no action, as with mobile data and Wi-Fi below.
    if (view == MainActivity.getBluetoothView(activity)) {
      if (BluetoothUtils.isPanConnected(MainActivity.getContext(activity))) {
        SettingsIntents.openBluetoothSettings(MainActivity.getContext(activity));
      }
    } else if (view == MainActivity.getDeviceInfoView(activity)) {
      SettingsIntents.openDeviceInfoSettings(MainActivity.getContext(activity));
    } else if (view == MainActivity.getLocationView(activity)) {
      // When location requests are enabled and the API check passes, this starts request 1 instead
      // of opening location settings.
      if (AppState.locationRequestEnabled && ApiLevel.isAboveApi16()) {
        MainActivity.startRequest(activity, 1);
      } else {
        SettingsIntents.openLocationSettings(MainActivity.getContext(activity));
      }
    } else if (view == MainActivity.getMobileDataView(activity)) {
      if (TelephonyUtil.isMobileConnected(MainActivity.getContext(activity))) {
        SettingsIntents.openDataRoamingSettings(MainActivity.getContext(activity));
      }
    } else if (view == MainActivity.getAirplaneModeView(activity)) {
      SettingsIntents.openAirplaneModeSettings(MainActivity.getContext(activity));
    } else if (view == MainActivity.getSoundView(activity) || view == MainActivity.getSoundLabelView(activity)) {
      SettingsIntents.openSoundSettings(MainActivity.getContext(activity));
    } else if (view == MainActivity.getDisplayView(activity) || view == MainActivity.getDisplayLabelView(activity) || view == MainActivity.getDisplayIconView(activity)) {
      SettingsIntents.openDisplaySettings(MainActivity.getContext(activity));
    } else if (view == MainActivity.getSecurityView(activity)) {
      // The security screen and tether settings are skipped when this API check fails.
      if (ApiLevel.isAboveApi7()) {
        MainActivity.getContext(activity).startActivity(new Intent(MainActivity.getContext(activity), SecurityActivity.class));
      }
    } else if (view == MainActivity.getPasswordView(activity)) {
      SettingsIntents.openSetPasswordSettings(MainActivity.getContext(activity));
    } else if (view == MainActivity.getRequestView(activity)) {
      MainActivity.startRequest(activity, 3);
    } else if (view == MainActivity.getTetherView(activity)) {
      if (ApiLevel.isAboveApi7()) {
        SettingsIntents.openTetherSettings(MainActivity.getContext(activity));
      }
    } else if (view == MainActivity.getWifiView(activity)) {
      if (WifiUtils.isWifiAvailable(MainActivity.getContext(activity))) {
        SettingsIntents.openWifiSettings(MainActivity.getContext(activity));
      }
    } else if (view == MainActivity.getLogView(activity) || view == MainActivity.getLogLabelView(activity)) {
      MainActivity.getContext(activity).startActivity(new Intent(MainActivity.getContext(activity), LogActivity.class));
    }

    // Always true, so the long press counts as consumed and no ordinary click follows. This holds
    // even when no branch matched or a condition blocked the action.
    return true;
  }
}
