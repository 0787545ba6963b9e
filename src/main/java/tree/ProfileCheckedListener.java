/*
 * Keeps the profile screen's check boxes and the shared AppState ui flags in step. Each change is
 * matched to one box of ProfileActivity, and that box's checked state is copied into its AppState
 * field. Related boxes are then adjusted: the Auto Sync box sets the Wi-Fi box, and the plane box
 * excludes the Bluetooth, mobile network and Wi-Fi boxes. Every call ends by refreshing whether
 * the profile spinner is enabled and by refreshing the options menu.
 */
package tree;

import android.annotation.SuppressLint;
import android.widget.CompoundButton;

import au.com.lorsaro.droidsetfree.ProfileActivity;

public class ProfileCheckedListener implements CompoundButton.OnCheckedChangeListener
{
	public final ProfileActivity activity;

	public ProfileCheckedListener(ProfileActivity activity)
	{
		this.activity = activity;
	}

	@Override
	@SuppressLint("NewApi")
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		if(buttonView == ProfileActivity.getAutoBrightnessBox(activity))
		{
			AppState.uiAutoBrightness = ProfileActivity.getAutoBrightnessBox(activity).isChecked();
		}
		else if(buttonView == ProfileActivity.getAutoSyncBox(activity))
		{
			AppState.uiAutoSync = ProfileActivity.getAutoSyncBox(activity).isChecked();
			// Wi-Fi follows the Auto Sync box
			ProfileActivity.getWifiBox(activity).setChecked(ProfileActivity.getAutoSyncBox(activity).isChecked());
		}
		else if(buttonView == ProfileActivity.getBluetoothBox(activity))
		{
			AppState.uiBluetooth = ProfileActivity.getBluetoothBox(activity).isChecked();
			if(ProfileActivity.getBluetoothBox(activity).isChecked())
			{
				// Ticking Bluetooth turns plane mode off. Unticking it leaves the plane box as it
				// is.
				ProfileActivity.getPlaneBox(activity).setChecked(false);
			}
		}
		else if(buttonView == ProfileActivity.getNetworkBox(activity))
		{
			// Above API 22 the phone permissions must be granted before the network choice is kept
			// in AppState.
			if(ApiLevel.isAboveApi22())
			{
				// Uses request code 1. If any phone permission is missing, the request is started
				// and the box is unticked below, and AppState.uiNetwork is left unchanged.
				if(ProfileActivity.getPermissionHelper(activity).checkPermissions(activity, ProfileActivity.getActivityContext(activity), 1, ProfileActivity.getPhonePermissions(activity)))
				{
					AppState.uiNetwork = ProfileActivity.getNetworkBox(activity).isChecked();

					if(ProfileActivity.getNetworkBox(activity).isChecked())
					{
						ProfileActivity.getPlaneBox(activity).setChecked(false);
					}
				}
				else
				{
					// Without the permission the box may not stay checked
					ProfileActivity.getNetworkBox(activity).setChecked(false);
				}
			}
			else
			{
				// At this API level no permission check is made, so the box state is taken
				// directly.
				AppState.uiNetwork = ProfileActivity.getNetworkBox(activity).isChecked();

				if(ProfileActivity.getNetworkBox(activity).isChecked())
				{
					ProfileActivity.getPlaneBox(activity).setChecked(false);
				}
			}
		}
		else if(buttonView == ProfileActivity.getOrientationBox(activity))
		{
			AppState.uiOrientation = ProfileActivity.getOrientationBox(activity).isChecked();
		}
		else if(buttonView == ProfileActivity.getPlaneBox(activity))
		{
			AppState.uiPlane = ProfileActivity.getPlaneBox(activity).isChecked();

			// Turning plane mode on saves the three radio boxes and then clears them. Turning it
			// off ticks again each box that was saved as ticked.
			if(ProfileActivity.getPlaneBox(activity).isChecked())
			{
				// Remember the radio boxes before clearing them
				ProfileActivity.setBluetoothState(activity, ProfileActivity.getBluetoothBox(activity).isChecked());
				ProfileActivity.setNetworkState(activity, ProfileActivity.getNetworkBox(activity).isChecked());
				ProfileActivity.setWifiState(activity, ProfileActivity.getWifiBox(activity).isChecked());

				// The boxes are cleared only after all three states are saved, so the saved values
				// hold the boxes as they were before plane mode came on.
				ProfileActivity.getBluetoothBox(activity).setChecked(false);
				ProfileActivity.getNetworkBox(activity).setChecked(false);
				ProfileActivity.getWifiBox(activity).setChecked(false);
			}
			else
			{
				// Restore the remembered radio boxes
				if(ProfileActivity.getBluetoothState(activity))
				{
					// The boxes were cleared when plane mode went on, so this turns a saved box back
					// on, and a box the user has just ticked stays on.
					ProfileActivity.getBluetoothBox(activity).setChecked(true);
				}

				// The saved network state is restored in the same way as Bluetooth.
				if(ProfileActivity.getNetworkState(activity))
				{
					ProfileActivity.getNetworkBox(activity).setChecked(true);
				}

				if(ProfileActivity.getWifiState(activity))
				{
					// In this branch the plane box is unchecked, so the expression evaluates to
					// true and Wi-Fi is ticked.
					ProfileActivity.getWifiBox(activity).setChecked(!ProfileActivity.getPlaneBox(activity).isChecked());
				}
			}
		}
		else if(buttonView == ProfileActivity.getRepeatBox(activity))
		{
			AppState.uiRepeat = ProfileActivity.getRepeatBox(activity).isChecked();
		}
		else if(buttonView == ProfileActivity.getWifiBox(activity))
		{
			AppState.uiWifi = ProfileActivity.getWifiBox(activity).isChecked();
			if(ProfileActivity.getWifiBox(activity).isChecked())
			{
				// Ticking Wi-Fi clears plane mode, matching the Bluetooth and network boxes.
				ProfileActivity.getPlaneBox(activity).setChecked(false);
			}
		}

		// This runs after every branch, including a change from a box that none of the branches
		// above match.
		ProfileActivity.updateProfileSpinnerEnabled(activity);

		ProfileActivity.refreshOptionsMenu(activity);
	}
}
