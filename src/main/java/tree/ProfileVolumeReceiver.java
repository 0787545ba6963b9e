/*
 * Copies volume broadcasts onto the profile screen. Each intent carries a stream type, a new
 * volume and a previous volume. onReceive writes the new volume into the matching slider and
 * "volume/max" text of the ProfileActivity given at construction. When a previous volume is
 * present it first refreshes the labels, all sliders and the ringer-mode spinner.
 */
package tree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import au.com.lorsaro.droidsetfree.ProfileActivity;
import au.com.lorsaro.droidsetfree.R;

public class ProfileVolumeReceiver extends BroadcastReceiver
{
	/**
	 * The screen whose widgets are updated. It is set once in the constructor and used for every
	 * broadcast.
	 */
	public final ProfileActivity activity;

	public ProfileVolumeReceiver(final ProfileActivity activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Each extra defaults to -1 when absent. A -1 stream type matches none of the six stream
		// constants checked below, so a missing type changes no slider.
		int volume = intent.getIntExtra(context.getString(R.string.code_intent_extra_audio_parcel_2), -1);
		int volumePrevious = intent.getIntExtra(context.getString(R.string.code_intent_extra_audio_parcel_3), -1);
		int streamType = intent.getIntExtra(context.getString(R.string.code_intent_extra_audio_parcel_1), -1);

		// The extras are read first, but nothing on screen changes while AppState.activityVisible is
		// false.
		if (!AppState.activityVisible)
		{
			return;
		}

		// Any previous volume other than -1 triggers a full refresh of the screen, not only of the
		// one slider.
		if (volumePrevious != -1)
		{
			ProfileActivity.updateLabelStates(activity);
			ProfileActivity.refreshSliders(activity);

			Spinner ringModeSpinner = ProfileActivity.getRingModeSpinner(activity);
			// getRingerModeState returns AudioManager's raw mode, so spinner positions are offset
			// by one. RINGER_MODE_VIBRATE (1) selects position 2 and RINGER_MODE_NORMAL (2)
			// selects position 3.
			ringModeSpinner.setSelection(VolumeUtils.getRingerModeState(ProfileActivity.getActivityContext(activity)) + 1);

			ProfileActivity.syncRingModeSelection(activity);
		}

		// The stream checks are independent ifs, but streamType holds a single value, so at most
		// one block runs.
		if (streamType == AudioManager.STREAM_VOICE_CALL)
		{
			SeekBar voiceSlider = ProfileActivity.getVoiceSlider(activity);
			voiceSlider.setProgress(volume);
			// The text is the received level over the stream maximum. For example, volume 5 with a
			// maximum of 7 shows "5/7".
			String volumeText = String.valueOf(volume) + "/" + ProfileActivity.getVoiceMax(activity);
			TextView volumeLabel = ProfileActivity.getVoiceProgressText(activity);
			volumeLabel.setText(volumeText);
		}

		if (streamType == AudioManager.STREAM_SYSTEM)
		{
			SeekBar systemSlider = ProfileActivity.getSystemSlider(activity);
			systemSlider.setProgress(volume);
			String volumeText = String.valueOf(volume) + "/" + ProfileActivity.getSystemMax(activity);
			TextView volumeLabel = ProfileActivity.getSystemProgressText(activity);
			volumeLabel.setText(volumeText);
		}

		if (streamType == AudioManager.STREAM_RING)
		{
			SeekBar ringtoneSlider = ProfileActivity.getRingtoneSlider(activity);
			ringtoneSlider.setProgress(volume);
			String volumeText = String.valueOf(volume) + "/" + ProfileActivity.getRingtoneMax(activity);
			TextView volumeLabel = ProfileActivity.getRingtoneProgressText(activity);
			volumeLabel.setText(volumeText);
		}

		if (streamType == AudioManager.STREAM_MUSIC)
		{
			SeekBar mediaSlider = ProfileActivity.getMediaSlider(activity);
			mediaSlider.setProgress(volume);
			String volumeText = String.valueOf(volume) + "/" + ProfileActivity.getMediaMax(activity);
			TextView volumeLabel = ProfileActivity.getMediaProgressText(activity);
			volumeLabel.setText(volumeText);
		}

		if (streamType == AudioManager.STREAM_ALARM)
		{
			SeekBar alarmSlider = ProfileActivity.getAlarmSlider(activity);
			alarmSlider.setProgress(volume);
			String volumeText = String.valueOf(volume) + "/" + ProfileActivity.getAlarmMax(activity);
			TextView volumeLabel = ProfileActivity.getAlarmProgressText(activity);
			volumeLabel.setText(volumeText);
		}

		if (streamType == AudioManager.STREAM_NOTIFICATION)
		{
			SeekBar notificationSlider = ProfileActivity.getNotificationSlider(activity);
			notificationSlider.setProgress(volume);
			String volumeText = String.valueOf(volume) + "/" + ProfileActivity.getNotificationMax(activity);
			TextView volumeLabel = ProfileActivity.getNotificationProgressText(activity);
			volumeLabel.setText(volumeText);
		}
	}
}
