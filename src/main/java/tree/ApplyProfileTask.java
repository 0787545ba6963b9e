package tree;

import android.content.Context;
import android.os.AsyncTask;

import au.com.lorsaro.droidsetfree.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Performs changes to the device on a background thread
 */
public class ApplyProfileTask extends AsyncTask<String, String, ArrayList> {
	/**
	 * Holds the profile values to apply, then reports the result through a notification in
	 * onPostExecute.
	 */
	public final ActivityRestarter settingsStore = new ActivityRestarter();

	public final WeakReference<Context> contextRef;
	public String profileName;
	public String profileDescription;
	public int notificationMode;
	public boolean radioEnabled;
	public boolean mobileDataEnabled;
	public boolean locationEnabled;
	public boolean vibrateEnabled;
	public int brightnessMode;
	public int brightnessLevel;
	public int ringVolume;
	public int mediaVolume;
	public int systemVolume;
	public int callVolume;
	public int alarmVolume;
	public boolean autoBrightnessEnabled;
	public int brightnessPercent;
	public int timeoutIndex;
	public boolean autoRotateEnabled;
	public boolean syncEnabled;

	/**
	 * rVol, mVol, aVol, sVol and cVol go into ringVolume, mediaVolume, alarmVolume, systemVolume
	 * and callVolume. The steps below write each field to the stream named at its setter.
	 */
	public ApplyProfileTask(Context ctx, String prof, String schedule, int notify, boolean enableRadio, boolean enableData, boolean enableLocation, boolean enableVibrate, int brightMode, int brightLevel, int rVol, int mVol, int aVol, int sVol, int cVol, boolean brightAuto, int brightPercent, int timeout, boolean rotate, boolean sync) {
		contextRef = new WeakReference<>(ctx);
		this.profileName = prof;
		this.profileDescription = schedule;
		this.notificationMode = notify;
		this.radioEnabled = enableRadio;
		this.mobileDataEnabled = enableData;
		this.locationEnabled = enableLocation;
		this.vibrateEnabled = enableVibrate;
		this.brightnessMode = brightMode;
		this.brightnessLevel = brightLevel;
		this.ringVolume = rVol;
		this.mediaVolume = mVol;
		this.alarmVolume = aVol;
		this.systemVolume = sVol;
		this.callVolume = cVol;
		this.autoBrightnessEnabled = brightAuto;
		this.brightnessPercent = brightPercent;
		this.timeoutIndex = timeout;
		this.autoRotateEnabled = rotate;
		this.syncEnabled = sync;
	}

	@Override
	public ArrayList doInBackground(String... params) {
		String message;
		ArrayList messages = new ArrayList();

		// The Context is read again before each step, so if the reference is cleared mid-run, the
		// later steps are skipped on their own. The first local keeps its context for the message
		// step.
		final Context context = this.contextRef.get();
		if(context != null) {
			//wifi
			final Context context2 = this.contextRef.get();
			if(context2 != null) {
				// Wi-Fi is changed only when it differs from the wanted state.
				if(radioEnabled && !WifiUtils.isWifiOn(context2)) {
					WifiUtils.reconnectSavedWifi(context2);
				} else if(!radioEnabled && WifiUtils.isWifiOn(context2)) {
					WifiUtils.disableWifi(context2);
				}
			}

			final Context context3 = this.contextRef.get();
			if(context3 != null) {
				try {
					// Changed only while mobile is connected and the state differs. Above API 20
					// root is required; at API 20 or below it is not. A failure is logged and the
					// remaining steps still run.
					if(TelephonyUtil.isMobileConnected(context3) && this.mobileDataEnabled != TelephonyUtil.isMobileDataEnabled(context3)) {
						if(ApiLevel.isAboveApi20() && RootShell.isRooted() || ApiLevel.isAtMostApi20()) {
							TelephonyUtil.updateMobileDataState(context3);
						}
					}
				} catch(Exception e) {
					TextHelper.appendErrorAndLog(new StringBuilder(), "Exception: ", e, "ProfileScheduleAlarmTask");
				}
			}

			//bluetooth
			if(locationEnabled && !BluetoothUtils.isBluetoothEnabled()) {
				BluetoothUtils.enableBluetooth();
			} else if(!locationEnabled && BluetoothUtils.isBluetoothEnabled()) {
				BluetoothUtils.disableBluetooth();
			}

			//auto rotate
			final Context context4 = this.contextRef.get();
			if(context4 != null) {
				// vibrateEnabled is compared with auto-rotate. Since this is a toggle, it fires
				// only when the two differ.
				if(vibrateEnabled != ScreenSettings.isAutoRotateEnabled(context4)) {
					ScreenSettings.toggleAutoRotate(context4);
				}
			}

			//ringer volume
			final Context context5 = this.contextRef.get();
			if(context5 != null) {
				// -1 leaves the ringer mode alone; any other value is clamped to 0..3. Above API
				// 25, 3 becomes mode 2 with vibrate-when-ringing turned on.
				if(brightnessMode != -1) {
					if(brightnessMode < 0) {
						brightnessMode = 0;
					}
					if(brightnessMode > 3) {
						brightnessMode = 3;
					}
					if(ApiLevel.isAboveApi25() && brightnessMode == 3) {
						VolumeUtils.setRingerModeState(context5, 2);
						VolumeUtils.enableVibrateWhenRinging(context5);
					} else {
						VolumeUtils.setRingerModeState(context5, brightnessMode);
					}
				}
			}

			//volumes
			final Context context6 = this.contextRef.get();
			if(context6 != null) {
				// Each value is clamped to 0..max of the stream it is written to. For example, 10
				// with a max of 7 writes 7. brightnessLevel→alarm, ringVolume→music,
				// mediaVolume→notification.
				if(brightnessLevel < 0) {
					brightnessLevel = 0;
				}
				if(brightnessLevel > VolumeUtils.getAlarmMaxVolume(context6)) {
					brightnessLevel = VolumeUtils.getAlarmMaxVolume(context6);
				}
				VolumeUtils.setAlarmVolume(context6, brightnessLevel);

				if(ringVolume < 0) {
					ringVolume = 0;
				}
				if(ringVolume > VolumeUtils.getMusicMaxVolume(context6)) {
					ringVolume = VolumeUtils.getMusicMaxVolume(context6);
				}
				VolumeUtils.setMusicVolume(context6, ringVolume);

				if(mediaVolume < 0) {
					mediaVolume = 0;
				}
				if(mediaVolume > VolumeUtils.getNotificationMaxVolume(context6)) {
					mediaVolume = VolumeUtils.getNotificationMaxVolume(context6);
				}
				VolumeUtils.setNotificationVolume(context6, mediaVolume);

				// Ring and voice volumes are set only when a SIM is present.
				if(!TelephonyUtil.isSimAbsent(context6)) {
					if(alarmVolume < 0) {
						alarmVolume = 0;
					}
					if(alarmVolume > VolumeUtils.getRingMaxVolume(context6)) {
						alarmVolume = VolumeUtils.getRingMaxVolume(context6);
					}
					VolumeUtils.setRingVolume(context6, alarmVolume);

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
				if(autoBrightnessEnabled != ScreenSettings.isAutoBrightness(context7)) {
					ScreenSettings.setAutoBrightness(context7, autoBrightnessEnabled);
				}
				if(!autoBrightnessEnabled) {
					// Written only when the target matches neither the current value nor the
					// current value times 100.
					if(brightnessPercent != ScreenSettings.getScreenBrightness(context7) && (ScreenSettings.getScreenBrightness(context7) * 100) != brightnessPercent) {
						ScreenSettings.setScreenBrightness(context7, brightnessPercent);
					}
				}
			}

			//screen timeout
			final Context context8 = this.contextRef.get();
			if(context8 != null) {
				int newTimeout = 0;
				// -1 leaves the timeout alone; the index is clamped to 0..8. Index 0 maps to -1,
				// index 1 to 15000 ms, and index 8 to 3600000 ms.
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
					final String key = context8.getString(R.string.code_timeout_value);
					PrefsUtil.putInt(context8, key, newTimeout);
				}
			}

			//sync settings
			final Context context9 = this.contextRef.get();
			if(context9 != null) {
				// autoRotateEnabled drives master sync. Turning it off cancels active syncs rather
				// than toggling the setting.
				if(autoRotateEnabled && !AutoSyncUtil.isMasterSyncEnabled()) {
					AutoSyncUtil.toggleMasterSync(context9);
				} else if(!autoRotateEnabled && AutoSyncUtil.isMasterSyncEnabled()) {
					AutoSyncUtil.cancelActiveSyncs(context9);
				}
			}

			//airplane mode
			final Context context10 = this.contextRef.get();
			if(context10 != null) {
				// syncEnabled is compared with airplane mode; this is a toggle, so it fires only
				// on a mismatch.
				if(syncEnabled != AirplaneMode.isAirplaneModeOn(context10)) {
					AirplaneMode.toggleAirplaneMode(context10);
				}
			}

			//set message text
			String text = context.getString(R.string.prof_active);
			// Formatted only when the text has a specifier, so literal text passes unchanged.
			final boolean containsToken = ApiLevel.containsFormatSpecifier(text);
			if(containsToken) {
				text = String.format(text, profileName, profileDescription);
			}
			message = text;
			// The list gets the text without the UTC prefix; only the log line carries it.
			messages.add(HelpLinkMovementMethod.fromHtml(message));
			final String prefix = DateTimeUtils.getUtcTimestampPrefix();
			message = prefix + message;
			LogFiles.writeLog(context, message);

			final Context context11 = this.contextRef.get();
			if(context11 != null) {
				// -1 leaves the theme alone; otherwise it is clamped to 0..2, flags are set, and
				// activities restart.
				if(notificationMode != -1) {
					if(notificationMode < 0) {
						notificationMode = 0;
					}
					if(notificationMode > 2) {
						notificationMode = 2;
					}
					PrefsHelper.setTheme(context11, notificationMode);
					AppState.refreshPending = true;
					AppState.restartPending = true;
					this.settingsStore.restartActivities(context11);
				}
			}
		}
		return messages;
	}

	@Override
	public void onPostExecute(ArrayList result) {
		ArrayList messages = result;
		super.onPostExecute(messages);

		final Context context = this.contextRef.get();
		if(messages != null && !messages.isEmpty() && context != null) {
			for (int i = 0; i < messages.size(); i++) {
				// Only the last message is shown, and only when profile notifications are on.
				if ((messages.size() - i == 1) && PrefsHelper.isNotifyProfile(context)) {
					PrefsUtil.showNotification(context, String.valueOf(messages.get(i)));
				}
			}
			messages.clear();
		}
	}
}
