/*
 * Handles selections in the profile screen's spinners. The source spinner is matched to one of
 * ProfileActivity's spinners and the selected position is recorded in AppState. Switching to a
 * different profile first saves, applies and captures state. Ring mode changes zero or restore the
 * volume sliders. A screen timeout choice above API 22 needs the write-settings permission. Every
 * path except a timeout position of 0 ends by refreshing the profile spinner and the options menu.
 */
package tree;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;

import au.com.lorsaro.droidsetfree.ProfileActivity;

public class ProfileSpinnerListener implements AdapterView.OnItemSelectedListener
{
	public final ProfileActivity activity;

	public ProfileSpinnerListener(ProfileActivity activity)
	{
		this.activity = activity;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.M)
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		if(parent==ProfileActivity.getProfileSpinner(activity))
		{
			// A value of -1 means no profile has been chosen yet. So the first selection, or
			// selecting the current profile again, only records the position.
			if(AppState.selectedProfile!=-1&&AppState.selectedProfile!=position)
			{
				ProfileActivity.saveProfilePosition(activity);
				ProfileActivity.applyProfile(activity);
				ProfileActivity.captureUiState(activity);
			}
			AppState.selectedProfile = position;
		}
		else if(parent==ProfileActivity.getRingModeSpinner(activity))
		{
			// ringModeDirty forces the slider update even when the position has not changed.
			if(AppState.ringModeDirty|| AppState.uiRingMode !=position)
			{
				// Position 1, or 2 on a device with a vibrator, zeroes the sliders
				if(position!=1&&(position!=2||!ProfileActivity.hasVibrator(activity)))
				{
					ProfileActivity.restoreSliders(activity);
				}
				else
				{
					ProfileActivity.zeroSliders(activity);
				}

				ProfileActivity.syncVolumeSliders(activity);

				ProfileActivity.updateProgressLabels(activity);

				ProfileActivity.updateLabelStates(activity);

			}
			AppState.uiRingMode = position;
		}
		else if(parent==ProfileActivity.getScreenTimeoutSpinner(activity))
		{
			if(position==0) return;
			if(ApiLevel.isAboveApi22())
			{
				// If write settings is not granted, the choice is dropped: AppState and the
				// spinner both go back to position 0.
				if(SettingsIntents.requestWriteSettings(ProfileActivity.getActivityContext(activity)))
				{
					AppState.uiScreenTimeout = position;
				}
				else
				{
					AppState.uiScreenTimeout = 0;
					ProfileActivity.getScreenTimeoutSpinner(activity).setSelection(0);
				}
			}
			else
			{
				AppState.uiScreenTimeout = position;
			}
		}
		else if(parent==ProfileActivity.getSystemSpinner(activity))
		{
			AppState.uiSystemSpinner = position;
		}
		else if(parent==ProfileActivity.getThemeSpinner(activity))
		{
			AppState.uiTheme = position;
		}

		ProfileActivity.updateProfileSpinnerEnabled(activity);

		ProfileActivity.refreshOptionsMenu(activity);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
	}
}
