/*
 * Applies a saved profile to the device on a background thread and then reports it. doInBackground
 * works through wifi, mobile data, bluetooth, auto-rotate, ringer mode, volumes, brightness,
 * screen timeout, sync and airplane mode in that order. Toggles such as wifi, bluetooth, rotation,
 * sync and airplane mode act only on a mismatch, while ringer mode, volumes and timeout are
 * clamped and written directly. It then builds the profile-active message, logs it, adds it to the
 * returned list and applies any theme last. onPostExecute shows that message as a notification
 * when profile notifications are on.
 */
package tree;

import android.content.Context;
import android.media.AudioManager;
import android.os.AsyncTask;

import au.com.lorsaro.droidsetfree.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Performs changes to the device on a background thread
 */
public class ApplyProfileTask extends AsyncTask<String, String, ArrayList> {
	/**
	 * Used only by the theme step, to restart open activities after a new theme is saved.
	 */
	public final ActivityRestarter restarter = new ActivityRestarter();

	/**
	 * Weak so the task does not keep the Context alive; each step calls get() and checks for null.
	 */
	public final WeakReference<Context> contextRef;
	public String profileName;
	public String appliedTime;
	/**
	 * -1 keeps the current theme; other values are clamped to 0..2 before being saved.
	 */
	public int theme;
	public boolean wifiEnabled;
	public boolean mobileDataEnabled;
	public boolean bluetoothEnabled;
	public boolean autoRotateEnabled;
	public int ringerMode;
	public int alarmVolume;
	public int musicVolume;
	public int notificationVolume;
	public int systemVolume;
	public int callVolume;
	public int ringVolume;
	public boolean autoBrightnessEnabled;
	public int brightnessPercent;
	/**
	 * Index into the timeout table in doInBackground, not a duration; -1 skips the timeout step.
	 */
	public int timeoutIndex;
	public boolean autoSyncEnabled;
	public boolean airplaneModeEnabled;

	/**
	 * Each volume argument goes into the field of its stream. The steps below write each field to
	 * the stream named at its setter.
	 */
	public ApplyProfileTask(Context ctx, String prof, String time, int theme, boolean enableWifi, boolean enableData, boolean enableBluetooth, boolean enableAutoRotate, int ringerMode, int alarmVol, int musicVol, int notificationVol, int ringVol, int sVol, int cVol, boolean brightAuto, int brightPercent, int timeout, boolean enableAutoSync, boolean enableAirplaneMode) {
		contextRef = new WeakReference<>(ctx);
		this.profileName = prof;
		this.appliedTime = time;
		this.theme = theme;
		this.wifiEnabled = enableWifi;
		this.mobileDataEnabled = enableData;
		this.bluetoothEnabled = enableBluetooth;
		this.autoRotateEnabled = enableAutoRotate;
		this.ringerMode = ringerMode;
		this.alarmVolume = alarmVol;
		this.musicVolume = musicVol;
		this.notificationVolume = notificationVol;
		this.ringVolume = ringVol;
		this.systemVolume = sVol;
		this.callVolume = cVol;
		this.autoBrightnessEnabled = brightAuto;
		this.brightnessPercent = brightPercent;
		this.timeoutIndex = timeout;
		this.autoSyncEnabled = enableAutoSync;
		this.airplaneModeEnabled = enableAirplaneMode;
	}

	/**
	 * params is never read; all input comes from the fields, some of which are clamped in place
	 * here. The result is empty if the Context is gone at the start, otherwise it holds one
	 * message.
	 */
	@Override
	public ArrayList doInBackground(String... params) {
		String message;
		ArrayList messages = new ArrayList();

		final Context context = this.contextRef.get();
		if(context != null) {
			//wifi
			final Context context2 = this.contextRef.get();
			if(context2 != null) {
				// Helpers are called only on a mismatch, so a radio already in the wanted state is
				// left alone.
				if(wifiEnabled && !WifiUtils.isWifiOn(context2)) {
					WifiUtils.reconnectSavedWifi(context2);
				} else if(!wifiEnabled && WifiUtils.isWifiOn(context2)) {
					WifiUtils.disableWifi(context2);
				}
			}

			final Context context3 = this.contextRef.get();
			if(context3 != null) {
				try {
					// Acts only while mobile is connected and the wanted state differs from the
					// current one, since updateMobileDataState takes no target value. Above API 20
					// it also needs root; at API 20 and below it runs without that check.
					if(TelephonyUtil.isMobileConnected(context3) && this.mobileDataEnabled != TelephonyUtil.isMobileDataEnabled(context3)) {
						if(ApiLevel.isAboveApi20() && RootShell.isRooted() || ApiLevel.isAtMostApi20()) {
							TelephonyUtil.updateMobileDataState(context3);
						}
					}
				} catch(Exception e) {
					// A failure here is logged and the remaining steps still run.
					TextHelper.appendErrorAndLog(new StringBuilder(), "Exception: ", e, "ProfileScheduleAlarmTask");
				}
			}

			//bluetooth
			if(bluetoothEnabled && !BluetoothUtils.isBluetoothEnabled()) {
				BluetoothUtils.enableBluetooth();
			} else if(!bluetoothEnabled && BluetoothUtils.isBluetoothEnabled()) {
				BluetoothUtils.disableBluetooth();
			}

			//auto rotate
			final Context context4 = this.contextRef.get();
			if(context4 != null) {
				// autoRotateEnabled is compared with auto-rotate. Since this is a toggle, it fires
				// only when the two differ.
				if(autoRotateEnabled != ScreenSettings.isAutoRotateEnabled(context4)) {
					ScreenSettings.toggleAutoRotate(context4);
				}
			}

			//ringer volume
			final Context context5 = this.contextRef.get();
			if(context5 != null) {
				// -1 leaves the ringer mode alone; any other value is clamped to 0..3. Above API
				// 25, 3 becomes mode 2 with vibrate-when-ringing turned on.
				if(ringerMode != -1) {
					if(ringerMode < 0) {
						ringerMode = 0;
					}
					if(ringerMode > 3) {
						ringerMode = 3;
					}
					if(ApiLevel.isAboveApi25() && ringerMode == 3) {
						VolumeUtils.setRingerModeState(context5, AudioManager.RINGER_MODE_NORMAL);
						VolumeUtils.enableVibrateWhenRinging(context5);
					} else {
						VolumeUtils.setRingerModeState(context5, ringerMode);
					}
				}
			}

			//volumes
			final Context context6 = this.contextRef.get();
			if(context6 != null) {
				// Each value is clamped to 0..max of the stream it is written to. For example, 10
				// with a max of 7 writes 7.
				if(alarmVolume < 0) {
					alarmVolume = 0;
				}
				if(alarmVolume > VolumeUtils.getAlarmMaxVolume(context6)) {
					alarmVolume = VolumeUtils.getAlarmMaxVolume(context6);
				}
				VolumeUtils.setAlarmVolume(context6, alarmVolume);

				if(musicVolume < 0) {
					musicVolume = 0;
				}
				if(musicVolume > VolumeUtils.getMusicMaxVolume(context6)) {
					musicVolume = VolumeUtils.getMusicMaxVolume(context6);
				}
				VolumeUtils.setMusicVolume(context6, musicVolume);

				if(notificationVolume < 0) {
					notificationVolume = 0;
				}
				if(notificationVolume > VolumeUtils.getNotificationMaxVolume(context6)) {
					notificationVolume = VolumeUtils.getNotificationMaxVolume(context6);
				}
				VolumeUtils.setNotificationVolume(context6, notificationVolume);

				// Ring and call volumes are set only when a SIM is present; otherwise ringVolume
				// and callVolume are left unclamped and unwritten.
				if(!TelephonyUtil.isSimAbsent(context6)) {
					if(ringVolume < 0) {
						ringVolume = 0;
					}
					if(ringVolume > VolumeUtils.getRingMaxVolume(context6)) {
						ringVolume = VolumeUtils.getRingMaxVolume(context6);
					}
					VolumeUtils.setRingVolume(context6, ringVolume);

					if(callVolume < 0) {
						callVolume = 0;
					}
					if(callVolume > VolumeUtils.getVoiceMaxVolume(context6)) {
						callVolume = VolumeUtils.getVoiceMaxVolume(context6);
					}
					VolumeUtils.setVoiceVolume(context6, callVolume);
				}

				if(systemVolume < 0) {
					systemVolume = 0;
				}
				if(systemVolume > VolumeUtils.getSystemMaxVolume(context6)) {
					systemVolume = VolumeUtils.getSystemMaxVolume(context6);
				}
				VolumeUtils.setSystemVolume(context6, systemVolume);
			}

			//screen
			final Context context7 = this.contextRef.get();
			if(context7 != null) {
				// Auto mode is set first, and a manual level is applied only when the profile
				// leaves auto mode off.
				if(autoBrightnessEnabled != ScreenSettings.isAutoBrightness(context7)) {
					ScreenSettings.setAutoBrightness(context7, autoBrightnessEnabled);
				}
				if(!autoBrightnessEnabled) {
					// The level is written only when it equals neither the current value nor that
					// value times 100; with a current value of 50, a brightnessPercent of 50 skips
					// the write and 60 writes it.
					if(brightnessPercent != ScreenSettings.getScreenBrightness(context7) && (ScreenSettings.getScreenBrightness(context7) * 100) != brightnessPercent) {
						ScreenSettings.setScreenBrightness(context7, brightnessPercent);
					}
				}
			}

			//screen timeout
			final Context context8 = this.contextRef.get();
			if(context8 != null) {
				int newTimeout = 0;
				// Indices clamp to 0..8 and map to milliseconds, from 1 giving 15000 up to 8
				// giving 3600000; for example 12 clamps to 8 and gives one hour, and 0 maps to -1.
				if(timeoutIndex != -1) {
					if(timeoutIndex < 0) {
						timeoutIndex = 0;
					}
					if(timeoutIndex > 8) {
						timeoutIndex = 8;
					}

					if(timeoutIndex == 0) {
						newTimeout = -1;
					} else if(timeoutIndex == 1) {
						newTimeout = 15000;
					} else if(timeoutIndex == 2) {
						newTimeout = 30000;
					} else if(timeoutIndex == 3) {
						newTimeout = 60000;
					} else if(timeoutIndex == 4) {
						newTimeout = 120000;
					} else if(timeoutIndex == 5) {
						newTimeout = 300000;
					} else if(timeoutIndex == 6) {
						newTimeout = 600000;
					} else if(timeoutIndex == 7) {
						newTimeout = 1800000;
					} else {
						newTimeout = 3600000;
					}
					// Above API 16, index 0 ("never") writes 86400000 ms to the system, but the
					// stored pref still gets -1.
					if(ApiLevel.isAboveApi16() && timeoutIndex == 0) {
						ScreenSettings.setScreenTimeout(context8, 86400000);
					} else {
						ScreenSettings.setScreenTimeout(context8, newTimeout);
					}
					// The millisecond value, not the index, is stored in the pref.
					final String key = context8.getString(R.string.code_timeout_value);
					PrefsUtil.putInt(context8, key, newTimeout);
				}
			}

			//sync settings
			final Context context9 = this.contextRef.get();
			if(context9 != null) {
				// autoSyncEnabled drives master sync. Turning it off cancels active syncs rather
				// than toggling the setting.
				if(autoSyncEnabled && !AutoSyncUtil.isMasterSyncEnabled()) {
					AutoSyncUtil.toggleMasterSync(context9);
				} else if(!autoSyncEnabled && AutoSyncUtil.isMasterSyncEnabled()) {
					AutoSyncUtil.cancelActiveSyncs(context9);
				}
			}

			//airplane mode
			final Context context10 = this.contextRef.get();
			if(context10 != null) {
				// airplaneModeEnabled is compared with airplane mode; this is a toggle, so it fires
				// only on a mismatch.
				if(airplaneModeEnabled != AirplaneMode.isAirplaneModeOn(context10)) {
					AirplaneMode.toggleAirplaneMode(context10);
				}
			}

			//set message text
			String text = context.getString(R.string.prof_active);
			// Only a string containing a format specifier is formatted, with the profile name
			// first and the applied time second.
			final boolean containsToken = ApiLevel.containsFormatSpecifier(text);
			if(containsToken) {
				text = String.format(text, profileName, appliedTime);
			}
			message = text;
			// The returned list gets the text passed through fromHtml, while the log file gets the
			// raw text behind a UTC timestamp prefix.
			messages.add(HelpLinkMovementMethod.fromHtml(message));
			final String prefix = DateTimeUtils.getUtcTimestampPrefix();
			message = prefix + message;
			LogFiles.writeLog(context, message);

			final Context context11 = this.contextRef.get();
			if(context11 != null) {
				// This runs after the log write; a value like 5 is saved as 2, the refresh and
				// restart flags in AppState are raised, and open activities are restarted from
				// this background thread.
				if(theme != -1) {
					if(theme < 0) {
						theme = 0;
					}
					if(theme > 2) {
						theme = 2;
					}
					PrefsHelper.setTheme(context11, theme);
					AppState.refreshPending = true;
					AppState.restartPending = true;
					this.restarter.restartActivities(context11);
				}
			}
		}
		return messages;
	}

	/**
	 * Only the final entry can be notified: size() - i == 1 holds just for the last index, so a
	 * one-entry list notifies at i = 0 when profile notifications are on. The list is then
	 * cleared.
	 */
	@Override
	public void onPostExecute(ArrayList result) {
		ArrayList messages = result;
		super.onPostExecute(messages);

		final Context context = this.contextRef.get();
		if(messages != null && !messages.isEmpty() && context != null) {
			for (int i = 0; i < messages.size(); i++) {
				if ((messages.size() - i == 1) && PrefsHelper.isNotifyProfile(context)) {
					PrefsUtil.showNotification(context, String.valueOf(messages.get(i)));
				}
			}
			messages.clear();
		}
	}
}
