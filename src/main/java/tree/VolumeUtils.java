/*
 * Wraps AudioManager and the system settings for per-stream volumes, the ringer mode and
 * vibrate-when-ringing, and formats these values with the app's string resources. Ringer modes are
 * AudioManager's three modes plus an extra value, RINGER_MODE_NORMAL + 1, for normal ringing with
 * vibration. setRingerModeState and getRingerModeLabel accept that value, but getRingerModeState
 * only returns the system's own mode. Volume writes use FLAG_REMOVE_SOUND_AND_VIBRATE so the
 * system gives no feedback. Audible previews go through adjustVolumeAndPlay, which keeps the
 * playing Ringtone in the shared static currentRingtone so that the next call or stopRingtone can
 * stop it.
 */
package tree;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import au.com.lorsaro.droidsetfree.R;

import java.io.File;

public class VolumeUtils
{
	/**
	 * Log tag passed to LogHelper when a settings write throws.
	 */
	public static final String tag = ClassNames.getSimpleClassName(VolumeUtils.class);

	/**
	 * The preview started by adjustVolumeAndPlay. It is shared by all callers and replaced on each
	 * preview, and stopRingtone stops it if it is still playing.
	 */
	public static Ringtone currentRingtone;

	/**
	 * Each getter fetches the AudioManager from the context on every call and returns the stream's
	 * level. The matching Max getter gives the cap used in the "volume/max" labels.
	 */
	public static int getVoiceVolume(Context context)
	{
		return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
			.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
	}

	public static int getVoiceMaxVolume(Context context)
	{
		return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
			.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
	}

	public static int getSystemVolume(Context context)
	{
		return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
			.getStreamVolume(AudioManager.STREAM_SYSTEM);
	}

	public static int getSystemMaxVolume(Context context)
	{
		return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
			.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
	}

	public static int getRingVolume(Context context)
	{
		return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
			.getStreamVolume(AudioManager.STREAM_RING);
	}

	public static int getRingMaxVolume(Context context)
	{
		return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
			.getStreamMaxVolume(AudioManager.STREAM_RING);
	}

	public static int getMusicVolume(Context context)
	{
		return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
			.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	public static int getMusicMaxVolume(Context context)
	{
		return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
			.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	public static int getAlarmVolume(Context context)
	{
		return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
			.getStreamVolume(AudioManager.STREAM_ALARM);
	}

	public static int getAlarmMaxVolume(Context context)
	{
		return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
			.getStreamMaxVolume(AudioManager.STREAM_ALARM);
	}

	public static int getNotificationVolume(Context context)
	{
		return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
			.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
	}

	public static int getNotificationMaxVolume(Context context)
	{
		return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
			.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
	}

	/**
	 * Each setter passes the level to AudioManager unchanged. FLAG_REMOVE_SOUND_AND_VIBRATE keeps
	 * the change silent.
	 */
	public static void setVoiceVolume(Context context, int newVolume)
	{
		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
			.setStreamVolume(AudioManager.STREAM_VOICE_CALL, newVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
	}

	public static void setSystemVolume(Context context, int newVolume)
	{
		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
			.setStreamVolume(AudioManager.STREAM_SYSTEM, newVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
	}

	public static void setRingVolume(Context context, int newVolume)
	{
		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
			.setStreamVolume(AudioManager.STREAM_RING, newVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
	}

	public static void setMusicVolume(Context context, int newVolume)
	{
		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
			.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
	}

	public static void setAlarmVolume(Context context, int newVolume)
	{
		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
			.setStreamVolume(AudioManager.STREAM_ALARM, newVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
	}

	public static void setNotificationVolume(Context context, int newVolume)
	{
		// Above API 22 the notification stream is written only with Do Not Disturb access. On
		// older levels it is always written.
		if (ApiLevel.isAboveApi22())
		{
			// Without access nothing is written and no error is reported.
			if (PrefsUtil.hasSettingsAccess(context))
			{
				((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
					.setStreamVolume(AudioManager.STREAM_NOTIFICATION, newVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			}
		} else
		{
			((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
				.setStreamVolume(AudioManager.STREAM_NOTIFICATION, newVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		}
	}

	/**
	 * Sets the stream to volume. direction is the AudioManager ADJUST_* step of the new level
	 * against the original; when the level moved, adjustVolumeAndPlay may play the preview.
	 */
	public static void setStreamVolume(Context context, int stream, int direction, int volume)
	{
		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
			.setStreamVolume(stream, volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		// The follow-up adjust uses ADJUST_SAME so the level just set is not stepped again; it
		// only applies adjustVolumeAndPlay's flags and may play a preview. For example,
		// ADJUST_RAISE with volume 6 leaves the stream at 6 and may play a preview, while
		// direction ADJUST_SAME skips the call.
		if (direction != AudioManager.ADJUST_SAME)
		{
			adjustVolumeAndPlay(context, stream, AudioManager.ADJUST_SAME, volume);
		}
	}

	/**
	 * Keeps the current level of every stream in AppState's savedVolume* fields.
	 */
	public static void saveVolumes(Context context)
	{
		AppState.savedVolumeAlarm = getAlarmVolume(context);
		AppState.savedVolumeCall = getVoiceVolume(context);
		AppState.savedVolumeMusic = getMusicVolume(context);
		AppState.savedVolumeNotification = getNotificationVolume(context);
		AppState.savedVolumeRing = getRingVolume(context);
		AppState.savedVolumeSystem = getSystemVolume(context);
	}

	public static void setRingerModeState(Context context, int ringerMode)
	{
		AudioManager audioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));

		// Values outside the four handled cases fall through the switch and change nothing.
		switch (ringerMode)
		{
			case AudioManager.RINGER_MODE_SILENT:
				audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
				break;

			case AudioManager.RINGER_MODE_VIBRATE:
				audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
				break;

			case AudioManager.RINGER_MODE_NORMAL:
				// On API 23 the setting is written only through a RootCommandTask on a rooted
				// device. Without root the vibrate setting is left as it is, but the ringer mode
				// is still set below.
				if (ApiLevel.isApi23())
				{
					if (RootShell.isRooted())
					{
						AsyncTaskHelper.executeTask(new RootCommandTask(context, ringerMode));
					}
				} else if (ApiLevel.isAboveApi22())
				{
					// Other levels above 22 write only when requestWriteSettings returns true. An
					// IllegalArgumentException from the write is logged and the ringer mode is
					// still set.
					if (SettingsIntents.requestWriteSettings(context))
					{
						try
						{
							android.provider.Settings.System.putInt(context.getContentResolver(),
								"vibrate_when_ringing", 0);
						} catch (IllegalArgumentException iae)
						{
							LogHelper.logMessage(tag,
								LogHelper.getCallerLocation() + "IllegalArgumentException: " + iae.fillInStackTrace());
						}
					}
				} else
				{
					// Up to API 22 the setting is written directly, turning vibrate-when-ringing
					// off so that normal means ringing without vibration.
					android.provider.Settings.System.putInt(context.getContentResolver(), "vibrate_when_ringing", 0);
				}

				// Set after the vibrate handling, so the NORMAL case ends in normal mode on every
				// branch.
				audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
				break;

			// The vibrate setting is set to 1, so two calls in a row leave it on. The ringer is then
			// forced to normal if it is in another mode.
			case AudioManager.RINGER_MODE_NORMAL + 1:
				// Same root-or-settings split as the NORMAL case, but on every level except 23 the
				// value 1 is written through enableVibrateWhenRinging.
				if (ApiLevel.isApi23())
				{
					if (RootShell.isRooted())
					{
						AsyncTaskHelper.executeTask(new RootCommandTask(context, ringerMode));
					}
				} else
				{
					enableVibrateWhenRinging(context);
				}
				if (((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
					.getRingerMode() != AudioManager.RINGER_MODE_NORMAL)
				{
					audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
				}
				break;
		}
	}

	public static void adjustVolumeAndPlay(Context context, int stream, int direction, int volumeLevel)
	{
		if (context == null)
		{
			return;
		}
		// The preference defaults to false, so previews stay off until it is set.
		boolean playSound = PrefsUtil.getBoolean(context, context.getString(R.string.code_volume_play_sound), false);
		Uri sndUri = null;
		// Flags passed to adjustStreamVolume; streams not handled below get -1.
		int adjustFlags = -1;

		// Stops the previous preview before this call may start a new one.
		stopRingtone(context);

		// Ring, alarm and notification use their default ringtone URI as the preview. Music, voice
		// and system get no URI here and fall back to the media-store lookup below.
		if (stream == AudioManager.STREAM_RING)
		{
			sndUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
			adjustFlags = AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE;
		} else if (stream == AudioManager.STREAM_ALARM)
		{
			sndUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
			adjustFlags = AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE;
		} else if (stream == AudioManager.STREAM_NOTIFICATION)
		{
			sndUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			adjustFlags = AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE;
		} else if ((stream == AudioManager.STREAM_MUSIC) || (stream == AudioManager.STREAM_VOICE_CALL) || (stream == AudioManager.STREAM_SYSTEM))
		{
			adjustFlags = AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE;
		}
		if (stream == AudioManager.STREAM_RING)
		{
			// At ring level 0 the flags become FLAG_VIBRATE | FLAG_ALLOW_RINGER_MODES, which lets
			// the adjustment change the ringer mode.
			if (volumeLevel == 0)
			{
				adjustFlags = AudioManager.FLAG_VIBRATE | AudioManager.FLAG_ALLOW_RINGER_MODES;
			}
		}
		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
			.adjustStreamVolume(stream, direction, adjustFlags);
		// A preview plays only for a level above 0, and only when both AppState.playSoundOnChange
		// and the play-sound preference are true.
		if ((volumeLevel > 0) && ((AppState.playSoundOnChange) && playSound))
		{
			// For music, voice and system the preview comes from the first music row in internal
			// media storage. getContentUriForPath turns that row's file path into a media-store
			// content URI. With no row, musicPath stays empty.
			if ((sndUri == null)
				&& ((stream == AudioManager.STREAM_VOICE_CALL) || (stream == AudioManager.STREAM_SYSTEM) || (stream == AudioManager.STREAM_MUSIC)))
			{
				Cursor cursor;
				String musicPath = "";
				String selection = MediaStore.Audio.Media.IS_MUSIC + " = 1";
				cursor = context.getContentResolver().
					query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, new String[] {"*"}, selection, null, null);
				if (cursor != null)
				{
					try
					{
						// Only the first row is read. The finally block closes the cursor even if
						// reading the column throws.
						if (cursor.moveToFirst())
						{
							musicPath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
						}
					} finally
					{
						cursor.close();
					}
				}

				sndUri = MediaStore.Audio.Media.getContentUriForPath(new File(musicPath).getAbsolutePath());
			}

			currentRingtone = RingtoneManager.getRingtone(context, sndUri);
			// If no Ringtone can be built from that URI, a second query takes the first music
			// row's _ID (0 when there is none) and appends it to sndUri to address a single item.
			if ((currentRingtone == null)
				&& ((stream == AudioManager.STREAM_VOICE_CALL) || (stream == AudioManager.STREAM_SYSTEM) ||
				(stream == AudioManager.STREAM_MUSIC)))
			{
				Cursor cursor;
				int audioId;
				String selection = MediaStore.Audio.Media.IS_MUSIC + " = 1";
				cursor = context.getContentResolver().
					query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, new String[] {"*"}, selection, null, null);
				audioId = 0;
				if (cursor != null)
				{
					try
					{
						if (cursor.moveToFirst())
						{
							audioId = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
						}
					} finally
					{
						cursor.close();
					}
				}
				currentRingtone = RingtoneManager.getRingtone(context,
					Uri.withAppendedPath(sndUri, String.valueOf(audioId)));
			}
			// Ring, alarm or notification with no default ringtone leave currentRingtone null and
			// play nothing.
			if (currentRingtone != null)
			{
				currentRingtone.play();
			}
		}
	}

	public static int getRingerModeState(Context context)
	{
		// Returns the system mode only, never RINGER_MODE_NORMAL + 1. The vibrate part is read
		// separately with getVibrateWhenRinging.
		return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
	}

	public static String getRingerModeLabel(Context context, int ringerModeValue)
	{
		String ringerModeLabel = null;

		// AppState.internalLabels picks between the internal and external string sets. Any value
		// outside the four modes ends as label_not_available.
		switch (ringerModeValue)
		{
			case AudioManager.RINGER_MODE_SILENT:
				ringerModeLabel =
					context.getString(AppState.internalLabels ? R.string.ringer_mode_silent : R.string.ringer_mode_silent_external);
				break;

			case AudioManager.RINGER_MODE_VIBRATE:
				ringerModeLabel =
					context.getString(AppState.internalLabels ? R.string.ringer_mode_vibrate : R.string.ringer_mode_vibrate_external);
				break;

			case AudioManager.RINGER_MODE_NORMAL:
				ringerModeLabel =
					context.getString(AppState.internalLabels ? R.string.ringer_mode_normal : R.string.ringer_mode_normal_external);
				break;

			case AudioManager.RINGER_MODE_NORMAL + 1:
				ringerModeLabel =
					context.getString(
						AppState.internalLabels ? R.string.ringer_mode_normal_vibrate : R.string.ringer_mode_normal_vibrate_external);
				break;
		}

		if (ringerModeLabel == null)
		{
			ringerModeLabel = context.getString(R.string.label_not_available);
		}

		return ringerModeLabel;
	}

	public static int compareInts(int value, int valueTo)
	{
		// Returns only the sign of the comparison and never subtracts, so extreme values cannot
		// overflow. compareInts(3, 7) is -1, and compareInts(Integer.MIN_VALUE, 1) is also -1.
		if (value > valueTo)
		{
			return 1;
		} else if (value < valueTo)
		{
			return -1;
		}
		return 0;
	}

	public static String getVolumeLevelLabel(Context context, int volume)
	{
		String fmtString = context.getString(R.string.volume_previous_level);

		// The level is passed as text, so volume 4 fills the placeholder with "4".
		String level = String.valueOf(volume);

		return String.format(fmtString, level);
	}

	public static void stopRingtone(Context context)
	{
		if (context == null)
		{
			return;
		}

		// currentRingtone is stopped only while it is still playing. The reference itself is kept.
		if ((currentRingtone != null) && (currentRingtone.isPlaying()))
		{
			currentRingtone.stop();
		}

		RingtoneManager ringtoneManager = new RingtoneManager(context);
		ringtoneManager.stopPreviousRingtone();
	}

	@SuppressLint("InlinedApi")
	public static int getVibrateWhenRinging(Context context)
	{
		// A missing setting reads as 0 on every level.
		if (ApiLevel.isAboveApi22())
		{
			return Settings.System.getInt(context.getContentResolver(),
				Settings.System.VIBRATE_WHEN_RINGING, 0);
		} else
		{
			return Settings.System.getInt(context.getContentResolver(),
				Settings.System.VIBRATE_WHEN_RINGING, 0);
		}
	}

	/**
	 * Turns vibrate-when-ringing on: any stored value becomes 1, and 1 stays 1. Above API 22 the
	 * write happens only when requestWriteSettings returns true, and an IllegalArgumentException
	 * is only logged.
	 */
	@SuppressLint("NewApi")
	public static void enableVibrateWhenRinging(Context context)
	{
		if (ApiLevel.isAboveApi22())
		{
			if (SettingsIntents.requestWriteSettings(context))
			{
				try
				{
					Settings.System.putInt(context.getContentResolver(), Settings.System.VIBRATE_WHEN_RINGING, 1);
				} catch (IllegalArgumentException iae)
				{
					LogHelper.logMessage(tag,
						LogHelper.getCallerLocation() + "IllegalArgumentException: " + iae.fillInStackTrace());
				}
			}
		} else
		{
			Settings.System.putInt(context.getContentResolver(), Settings.System.VIBRATE_WHEN_RINGING, 1);
		}
	}

	/**
	 * Order is alarm, media, notification, ring, system, voice, joined by AppState.lineBreak with
	 * no trailing separator. These format strings get a String here but an int in
	 * getVolumeStateLabel, so their placeholder must accept both, as %s does.
	 */
	public static String getVolumeStatesSummary(Context context)
	{
		String state;
		String separator = AppState.lineBreak;

		StringBuilder builder = new StringBuilder();
		state = String.format(context.getString(R.string.volume_alarm_state), String.valueOf(getAlarmVolume(context)));
		builder.append(state).append(separator);
		state = String.format(context.getString(R.string.volume_media_state), String.valueOf(getMusicVolume(context)));
		builder.append(state).append(separator);
		state = String.format(context.getString(R.string.volume_notification_state),
			String.valueOf(getNotificationVolume(context)));
		builder.append(state).append(separator);
		state = String.format(context.getString(R.string.volume_ringtone_state), String.valueOf(getRingVolume(context)));
		builder.append(state).append(separator);
		state = String.format(context.getString(R.string.volume_system_state), String.valueOf(getSystemVolume(context)));
		builder.append(state).append(separator);
		state = String.format(context.getString(R.string.volume_voice_state), String.valueOf(getVoiceVolume(context)));
		builder.append(state);

		return builder.toString();
	}

	public static String getVolumeStateLabel(Context context, int stream, int value, boolean internalLabel)
	{
		String volumeStateFmtString = null;

		// Each known stream selects its format string. Any other stream leaves it null, and null
		// is returned without formatting.
		if (stream == AudioManager.STREAM_ALARM)
		{
			volumeStateFmtString =
				context.getString(internalLabel ? R.string.volume_alarm_state : R.string.volume_alarm_state_external);
		} else if (stream == AudioManager.STREAM_MUSIC)
		{
			volumeStateFmtString =
				context.getString(internalLabel ? R.string.volume_media_state : R.string.volume_media_state_external);
		} else if (stream == AudioManager.STREAM_NOTIFICATION)
		{
			volumeStateFmtString =
				context.getString(
					internalLabel ? R.string.volume_notification_state : R.string.volume_notification_state_external);
		} else if (stream == AudioManager.STREAM_RING)
		{
			volumeStateFmtString =
				context.getString(
					internalLabel ? R.string.volume_ringtone_state : R.string.volume_ringtone_state_external);
		} else if (stream == AudioManager.STREAM_SYSTEM)
		{
			volumeStateFmtString =
				context.getString(
					internalLabel ? R.string.volume_system_state : R.string.volume_system_state_external);
		} else if (stream == AudioManager.STREAM_VOICE_CALL)
		{
			volumeStateFmtString =
				context.getString(internalLabel ? R.string.volume_voice_state : R.string.volume_voice_state_external);
		}

		if (volumeStateFmtString != null)
		{
			// value is passed as an int here, so value 9 fills the placeholder with 9.
			volumeStateFmtString = String.format(volumeStateFmtString, value);
		}

		return volumeStateFmtString;
	}

	public static String getDefaultRingtoneTitle(Context context, int ringtoneType)
	{
		String defaultTitle = null;

		Ringtone ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(ringtoneType));
		if (ringtone != null)
		{
			defaultTitle = ringtone.getTitle(context);
			// A title with a parenthesised part is cut to the text inside it, so "Default (Chime)"
			// becomes "Chime". A title without parentheses is returned whole, and with no ringtone
			// the result is null.
			if (defaultTitle.contains("("))
			{
				defaultTitle = defaultTitle.substring(defaultTitle.indexOf("(") + 1, defaultTitle.indexOf(")"));
			}
		}
		return defaultTitle;
	}

	/**
	 * Returns null when either title is null or ringtoneType is not alarm, notification or ringtone.
	 * currentTitle fills the first placeholder and newTitle the second.
	 */
	public static String getVolumeChangedMessage(Context context, boolean internalLabels, int ringtoneType, String currentTitle,
		String newTitle)
	{
		String message = null;

		if (currentTitle != null && newTitle != null)
		{
			if (ringtoneType == RingtoneManager.TYPE_ALARM)
			{
				message =
					context.getString(internalLabels ? R.string.volume_alarm_changed : R.string.volume_alarm_changed_external);
			} else if (ringtoneType == RingtoneManager.TYPE_NOTIFICATION)
			{
				message =
					context.getString(
						internalLabels ? R.string.volume_notification_changed : R.string.volume_notification_changed_external);
			} else if (ringtoneType == RingtoneManager.TYPE_RINGTONE)
			{
				message =
					context.getString(
						internalLabels ? R.string.volume_ringtone_changed : R.string.volume_ringtone_changed_external);
			}

			if (message != null)
			{
				message = String.format(message, currentTitle, newTitle);
			}
		}
		return message;
	}
}
