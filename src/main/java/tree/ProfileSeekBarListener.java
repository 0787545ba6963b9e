package tree;

import android.widget.SeekBar;

import au.com.lorsaro.droidsetfree.ProfileActivity;

/**
 * Copies user slider moves into AppState and keeps the ring mode spinner in step with the ringtone
 * level.
 */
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
		// Changes made in code are ignored, so restoring or zeroing sliders here does not feed
		// back into this listener.
		if(fromUser)
		{
			if(seekBar==ProfileActivity.getAlarmSlider(activity))
			{
				AppState.alarmLevel = ProfileActivity.getAlarmSlider(activity).getProgress();
			}
			else if(seekBar==ProfileActivity.getBrightnessSlider(activity))
			{
				AppState.brightnessLevel = ProfileActivity.getBrightnessSlider(activity).getProgress();
				// Moving brightness by hand unchecks auto brightness, but only while that box is
				// enabled.
				if(ProfileActivity.getAutoBrightnessBox(activity).isEnabled()&&ProfileActivity.getAutoBrightnessBox(activity).isChecked())
				{
					ProfileActivity.getAutoBrightnessBox(activity).setChecked(false);
				}
				ProfileActivity.applyBrightnessLabel(activity, progress);
			}
			else if(seekBar==ProfileActivity.getMediaSlider(activity))
			{
				AppState.mediaLevel = ProfileActivity.getMediaSlider(activity).getProgress();
			}
			else if(seekBar==ProfileActivity.getNotificationSlider(activity))
			{
				AppState.notificationLevel = ProfileActivity.getNotificationSlider(activity).getProgress();
			}
			else if(seekBar==ProfileActivity.getRingtoneSlider(activity))
			{
				AppState.ringtoneLevel = ProfileActivity.getRingtoneSlider(activity).getProgress();

				if(progress>0)
				{
					// Level above 0 selects 3 with a vibrator, or 2 without; 0 selects 1. This
					// matches the ring mode spinner, where 1, or 2 with a vibrator, zeroes the
					// sliders.
					ProfileActivity
							.getRingModeSpinner(activity).setSelection(ProfileActivity.checkVibrator(activity)?3:2);
					ProfileActivity.triggerRestoreSliders(activity);
				}
				else
				{
					ProfileActivity.getRingModeSpinner(activity).setSelection(1);

					ProfileActivity.triggerZeroSliders(activity);
				}

				ProfileActivity.updateProgressTextStates(activity);

				// Fill in levels that have not been set yet
				if(AppState.voiceLevel==-1)
				{
					AppState.voiceLevel = ProfileActivity.getVoiceSlider(activity).getProgress();
				}

				if(AppState.notificationLevel==-1)
				{
					AppState.notificationLevel = ProfileActivity.getNotificationSlider(activity).getProgress();
				}

				if(AppState.systemLevel==-1)
				{
					AppState.systemLevel = ProfileActivity.getSystemSlider(activity).getProgress();
				}
			}
			else if(seekBar==ProfileActivity.getSystemSlider(activity))
			{
				AppState.systemLevel = ProfileActivity.getSystemSlider(activity).getProgress();
			}
			else if(seekBar==ProfileActivity.getVoiceSlider(activity))
			{
				AppState.voiceLevel = ProfileActivity.getVoiceSlider(activity).getProgress();
			}

			// These refreshes run for any user change, even on a bar matched by no branch.
			ProfileActivity.triggerUpdateLabels(activity);

			ProfileActivity.updateProfileSpinner(activity);

			ProfileActivity.invalidateMenu(activity);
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
