/*
 * Copies slider positions the user moves into the AppState ui level fields and keeps the linked
 * controls in step. Progress changes that do not come from the user are ignored completely. Moving
 * the brightness slider clears an enabled, ticked auto-brightness box. Moving the ringtone slider
 * picks a ring mode and restores or zeroes the volume sliders. After any user change the labels,
 * the profile spinner and the options menu are refreshed.
 */
package tree;

import android.widget.SeekBar;

import au.com.lorsaro.droidsetfree.ProfileActivity;

public class ProfileSeekBarListener implements SeekBar.OnSeekBarChangeListener
{
	public final ProfileActivity activity;

	public ProfileSeekBarListener(ProfileActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Progress set from code does not reach AppState or the refresh calls through this method.
		if(fromUser)
		{
			if(seekBar==ProfileActivity.getAlarmSlider(activity))
			{
				AppState.uiAlarm = ProfileActivity.getAlarmSlider(activity).getProgress();
			}
			else if(seekBar==ProfileActivity.getBrightnessSlider(activity))
			{
				AppState.uiBrightness = ProfileActivity.getBrightnessSlider(activity).getProgress();
				// The box is cleared only when it is both enabled and ticked, because choosing a
				// brightness by hand overrides automatic brightness.
				if(ProfileActivity.getAutoBrightnessBox(activity).isEnabled()&&ProfileActivity.getAutoBrightnessBox(activity).isChecked())
				{
					ProfileActivity.getAutoBrightnessBox(activity).setChecked(false);
				}
				ProfileActivity.updateBrightnessLabel(activity, progress);
			}
			else if(seekBar==ProfileActivity.getMediaSlider(activity))
			{
				AppState.uiMedia = ProfileActivity.getMediaSlider(activity).getProgress();
			}
			else if(seekBar==ProfileActivity.getNotificationSlider(activity))
			{
				AppState.uiNotification = ProfileActivity.getNotificationSlider(activity).getProgress();
			}
			else if(seekBar==ProfileActivity.getRingtoneSlider(activity))
			{
				AppState.uiRingtone = ProfileActivity.getRingtoneSlider(activity).getProgress();

				// For example, a ringtone level of 3 selects ring mode 3 with a vibrator or 2
				// without one, then restores the sliders. A ringtone level of 0 selects mode 1 and
				// zeroes the sliders.
				if(progress>0)
				{
					ProfileActivity
							.getRingModeSpinner(activity).setSelection(ProfileActivity.hasVibrator(activity)?3:2);
					ProfileActivity.restoreSliders(activity);
				}
				else
				{
					ProfileActivity.getRingModeSpinner(activity).setSelection(1);

					ProfileActivity.zeroSliders(activity);
				}

				ProfileActivity.updateProgressLabels(activity);

				// Fill in levels that have not been set yet
				if(AppState.uiVoice==-1)
				{
					// A value of -1 marks a level that has not been set yet, so it is filled from
					// the slider's current position.
					AppState.uiVoice = ProfileActivity.getVoiceSlider(activity).getProgress();
				}

				if(AppState.uiNotification==-1)
				{
					AppState.uiNotification = ProfileActivity.getNotificationSlider(activity).getProgress();
				}

				if(AppState.uiSystem==-1)
				{
					AppState.uiSystem = ProfileActivity.getSystemSlider(activity).getProgress();
				}
			}
			else if(seekBar==ProfileActivity.getSystemSlider(activity))
			{
				AppState.uiSystem = ProfileActivity.getSystemSlider(activity).getProgress();
			}
			else if(seekBar==ProfileActivity.getVoiceSlider(activity))
			{
				AppState.uiVoice = ProfileActivity.getVoiceSlider(activity).getProgress();
			}

			ProfileActivity.updateLabelStates(activity);

			ProfileActivity.updateProfileSpinnerEnabled(activity);

			ProfileActivity.refreshOptionsMenu(activity);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
	}
}
