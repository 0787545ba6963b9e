/*
 * Starts and stops the app's background services from one place, deciding from stored preferences,
 * the API level and, for the telephony service, runtime permissions. Start methods call
 * startForegroundService above API 25 and then startService with the same intent, or only
 * startService below that. Stop methods either call stopService or, for the notification and
 * telephony services, send a stopAction intent through the start calls. Several stop methods leave
 * a service running while its feature is still on, unless the asc preference reads 1, which forces
 * the stop.
 */
package tree;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import au.com.lorsaro.droidsetfree.R;
import au.com.lorsaro.droidsetfree.service.AudioService;
import au.com.lorsaro.droidsetfree.service.BluetoothService;
import au.com.lorsaro.droidsetfree.service.DockService;
import au.com.lorsaro.droidsetfree.service.FlightService;
import au.com.lorsaro.droidsetfree.service.GpsService;
import au.com.lorsaro.droidsetfree.service.LocaleService;
import au.com.lorsaro.droidsetfree.service.NetworkService;
import au.com.lorsaro.droidsetfree.service.NotificationService;
import au.com.lorsaro.droidsetfree.service.PersistentRemoteService;
import au.com.lorsaro.droidsetfree.service.PowerService;
import au.com.lorsaro.droidsetfree.service.ProfileService;
import au.com.lorsaro.droidsetfree.service.ScreenBrightnessService;
import au.com.lorsaro.droidsetfree.service.ScreenService;
import au.com.lorsaro.droidsetfree.service.ScreenTimeoutService;
import au.com.lorsaro.droidsetfree.service.SensorService;
import au.com.lorsaro.droidsetfree.service.SyncService;
import au.com.lorsaro.droidsetfree.service.TelephonyService;
import au.com.lorsaro.droidsetfree.service.TetheringService;
import au.com.lorsaro.droidsetfree.service.WifiService;

public class ServiceLauncher {
    /** Sends the stop action to the telephony service unless auto-answer is on and the asc setting is not 1. */
    public static void stopTelephonyService(final Context context) {
        // Returns without sending anything when auto-answer is on and asc is not 1. An unset asc
        // reads as -1, which also keeps the service.
        if (AutoAnswerManager.isAutoAnswerCallEnabled(context) && PrefsUtil.getInt(context, context.getString(R.string.code_asc), -1) != 1) {
            return;
        }
        final Intent telephonyServiceIntent = new Intent(context, TelephonyService.class);
        // Above API 22 the stop is sent only when READ_CONTACTS and READ_PHONE_STATE are both
        // granted. Without them nothing is sent and the
        // service keeps its state.
        if (ApiLevel.isAboveApi22()) {
            if (ContextCompat.checkSelfPermission(context, "android.permission.READ_CONTACTS") == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
                telephonyServiceIntent.setAction(TelephonyService.stopAction);
                if (ApiLevel.isAboveApi25()) {
                    // Above API 25 the same stop intent is handed to both startForegroundService
                    // and startService.
                    context.startForegroundService(telephonyServiceIntent);
                }
                context.startService(telephonyServiceIntent);
            }
        } else {
            telephonyServiceIntent.setAction(TelephonyService.stopAction);
            context.startService(telephonyServiceIntent);
        }
    }

    public static void stopTetheringService(final Context context) {
        context.stopService(new Intent(context, TetheringService.class));
    }

    public static void stopWifiService(final Context context) {
        // Stops the Wi-Fi service only when Wi-Fi sync is not in use or asc is 1; otherwise it is
        // left running.
        if (!AutoSyncUtil.usesWifiSync(context) || PrefsUtil.getInt(context, context.getString(R.string.code_asc), -1) == 1) {
            context.stopService(new Intent(context, WifiService.class));
        }
    }

    public static boolean isPersistentServiceNeeded(final Context context) {
        // The persistent service is needed when any one of five conditions holds: isScreenLocked
        // returns true, profiles are enabled, auto-answer is on, automatic language change is on,
        // or the auto-sync setting is valid.
        if (SensorStatus.isScreenLocked(context) || PrefsUtil.isProfileEnabled(context) || AutoAnswerManager.isAutoAnswerCallEnabled(context) || PrefsUtil.getBoolean(context, context.getString(R.string.code_pref_lang_auto_change), false) || AutoSyncUtil.isAutoSyncSettingValid(context)) {
            return true;
        }
        return false;
    }

    public static void startNetworkService(final Context context) {
        final Intent intent = new Intent(context, NetworkService.class);
        // The foreground start happens only when network sync is in use and the API level is above
        // 25. startService is called in every case, so the service is started even when network
        // sync is off.
        if (AutoSyncUtil.usesNetworkSync(context) && ApiLevel.isAboveApi25()) {
            context.startForegroundService(intent);
        }
        context.startService(intent);
    }

    public static void startNotificationService(final Context context) {
        // Runs only for auto-cancel types 1 to 3. The service always gets stopAction before
        // startAction.
        if (NotificationSettings.isAutoCancelEnabled(context)) {
            final Intent notificationServiceIntent = new Intent(context, NotificationService.class);
            notificationServiceIntent.setAction(NotificationService.stopAction);
            if (ApiLevel.isAboveApi25()) {
                context.startForegroundService(notificationServiceIntent);
            }
            context.startService(notificationServiceIntent);
            // The same Intent object is reused: its action is changed to startAction after the
            // stop intent has been handed over.
            notificationServiceIntent.setAction(NotificationService.startAction);
            if (ApiLevel.isAboveApi25()) {
                context.startForegroundService(notificationServiceIntent);
            }
            context.startService(notificationServiceIntent);
        }
    }

    public static void startPersistentRemoteService(final Context context) {
        // Starts nothing when isPersistentServiceNeeded is false. Stopping is left to
        // stopPersistentRemoteService.
        if (isPersistentServiceNeeded(context)) {
            final Intent persistentRemoteServiceIntent = new Intent(context, PersistentRemoteService.class);
            if (ApiLevel.isAboveApi25()) {
                context.startForegroundService(persistentRemoteServiceIntent);
            }
            context.startService(persistentRemoteServiceIntent);
        }
    }

    public static void startProfileService(final Context context) {
        if (PrefsUtil.isProfileEnabled(context)) {
            final Intent profileServiceIntent = new Intent(context, ProfileService.class);
            if (ApiLevel.isAboveApi25()) {
                context.startForegroundService(profileServiceIntent);
            }
            context.startService(profileServiceIntent);
        }
    }

    public static void startScreenTimeoutService(final Context context) {
        final Intent screenTimeoutServiceIntent = new Intent(context, ScreenTimeoutService.class);
        if (ApiLevel.isAboveApi25()) {
            context.startForegroundService(screenTimeoutServiceIntent);
        }
        context.startService(screenTimeoutServiceIntent);
    }

    public static void startSensorService(final Context context) {
        // Always stops the sensor service first and starts it again only when isScreenLocked
        // holds. A call therefore restarts it when locked and leaves it stopped otherwise.
        stopSensorService(context);
        if (SensorStatus.isScreenLocked(context)) {
            final Intent sensorServiceIntent = new Intent(context, SensorService.class);
            if (ApiLevel.isAboveApi25()) {
                context.startForegroundService(sensorServiceIntent);
            }
            context.startService(sensorServiceIntent);
        }
    }

    public static void startSyncService(final Context context) {
        final Intent syncServiceIntent = new Intent(context, SyncService.class);
        // The foreground start needs a valid auto-sync setting, but startService runs in every
        // case.
        if (AutoSyncUtil.isAutoSyncSettingValid(context) && ApiLevel.isAboveApi25()) {
            context.startForegroundService(syncServiceIntent);
        }
        context.startService(syncServiceIntent);
    }

    public static void startTelephonyService(final Context context) {
        // Sends stop and then start only when auto-answer is on. Above API 22 both READ_CONTACTS
        // and READ_PHONE_STATE must be granted or nothing is sent; at API 22 and below no
        // permission is checked.
        if (AutoAnswerManager.isAutoAnswerCallEnabled(context)) {
            final Intent telephonyServiceIntent = new Intent(context, TelephonyService.class);
            if (ApiLevel.isAboveApi22()) {
                if (ContextCompat.checkSelfPermission(context, "android.permission.READ_CONTACTS") == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
                    telephonyServiceIntent.setAction(TelephonyService.stopAction);
                    if (ApiLevel.isAboveApi25()) {
                        context.startForegroundService(telephonyServiceIntent);
                    }
                    context.startService(telephonyServiceIntent);
                    telephonyServiceIntent.setAction(TelephonyService.startAction);
                    if (ApiLevel.isAboveApi25()) {
                        context.startForegroundService(telephonyServiceIntent);
                    }
                    context.startService(telephonyServiceIntent);
                }
            } else {
                telephonyServiceIntent.setAction(TelephonyService.stopAction);
                context.startService(telephonyServiceIntent);
                telephonyServiceIntent.setAction(TelephonyService.startAction);
                context.startService(telephonyServiceIntent);
            }
        }
    }

    public static void startWifiService(final Context context) {
        final Intent wifiServiceIntent = new Intent(context, WifiService.class);
        // The foreground start needs Wi-Fi sync in use, but startService runs in every case.
        if (AutoSyncUtil.usesWifiSync(context) && ApiLevel.isAboveApi25()) {
            context.startForegroundService(wifiServiceIntent);
        }
        context.startService(wifiServiceIntent);
    }

    public static void stopAudioService(final Context context) {
        context.stopService(new Intent(context, AudioService.class));
    }

    public static void stopBluetoothService(final Context context) {
        context.stopService(new Intent(context, BluetoothService.class));
    }

    public static void stopDockService(final Context context) {
        context.stopService(new Intent(context, DockService.class));
    }

    public static void stopFlightService(final Context context) {
        context.stopService(new Intent(context, FlightService.class));
    }

    public static void stopGpsService(final Context context) {
        context.stopService(new Intent(context, GpsService.class));
    }

    public static void stopLocaleService(final Context context) {
        // Stops the locale service only when automatic language change is off; asc is not
        // consulted here.
        if (!PrefsUtil.getBoolean(context, context.getString(R.string.code_pref_lang_auto_change), false)) {
            context.stopService(new Intent(context, LocaleService.class));
        }
    }

    public static void stopNetworkService(final Context context) {
        // Stops the network service when network sync is not in use, or when asc is 1 even if
        // network sync is in use.
        if (!AutoSyncUtil.usesNetworkSync(context) || PrefsUtil.getInt(context, context.getString(R.string.code_asc), -1) == 1) {
            context.stopService(new Intent(context, NetworkService.class));
        }
    }

    public static void stopNotificationService(final Context context) {
        final Intent notificationServiceIntent = new Intent(context, NotificationService.class);
        // Stopping goes through stopAction delivered by start calls rather than stopService, so
        // the service receives the action itself.
        notificationServiceIntent.setAction(NotificationService.stopAction);
        if (ApiLevel.isAboveApi25()) {
            context.startForegroundService(notificationServiceIntent);
        }
        context.startService(notificationServiceIntent);
    }

    public static void stopPersistentRemoteService(final Context context) {
        context.stopService(new Intent(context, PersistentRemoteService.class));
    }

    public static void stopPowerService(final Context context) {
        context.stopService(new Intent(context, PowerService.class));
    }

    public static void stopProfileService(final Context context) {
        // Stops the profile service when profiles are disabled, or when asc is 1 even if profiles
        // are enabled.
        if (!PrefsUtil.isProfileEnabled(context) || PrefsUtil.getInt(context, context.getString(R.string.code_asc), -1) == 1) {
            context.stopService(new Intent(context, ProfileService.class));
        }
    }

    public static void stopScreenBrightnessService(final Context context) {
        context.stopService(new Intent(context, ScreenBrightnessService.class));
    }

    public static void stopScreenService(final Context context) {
        context.stopService(new Intent(context, ScreenService.class));
    }

    public static void stopScreenTimeoutService(final Context context) {
        context.stopService(new Intent(context, ScreenTimeoutService.class));
    }

    public static void stopSensorService(final Context context) {
        context.stopService(new Intent(context, SensorService.class));
    }

    public static void stopSyncService(final Context context) {
        // Stops the sync service when the auto-sync setting is not valid, or when asc is 1.
        if (!AutoSyncUtil.isAutoSyncSettingValid(context) || PrefsUtil.getInt(context, context.getString(R.string.code_asc), -1) == 1) {
            context.stopService(new Intent(context, SyncService.class));
        }
    }

    public static void startLocaleService(final Context context) {
        // Starts only when automatic language change is on, the same flag stopLocaleService
        // checks.
        if (PrefsUtil.getBoolean(context, context.getString(R.string.code_pref_lang_auto_change), false)) {
            final Intent localeServiceIntent = new Intent(context, LocaleService.class);
            if (ApiLevel.isAboveApi25()) {
                context.startForegroundService(localeServiceIntent);
            }
            context.startService(localeServiceIntent);
        }
    }
}
