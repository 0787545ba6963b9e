package tree;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

/**
 * Settings related intents.
 *
 */
public class SettingsIntents {

    /**
     * The logging tag.
     */
    public static final String TAG = ClassNames.getSimpleClassName(SettingsIntents.class);

    /**
     * Opens a settings screen by its intent action.
     *
     * @param context The required context.
     * @param intentName The name of the settings screen.
     */
    public static void launchIntent(final Context context, final String intentName) {
        try {
            Intent intent = new Intent(intentName);
            // NEW_TASK lets this start from a context that is not an activity. NO_HISTORY and
            // EXCLUDE_FROM_RECENTS keep the settings screen out of the back stack and the recents
            // list.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            LogHelper.logMessage(TAG, LogHelper.getCallerLocation() + "ActivityNotFoundException: "
                    + ex.fillInStackTrace());
        }
    }

    /**
     * Opens the Bluetooth settings screen.
     *
     * @param context The required context.
     */
    public static void openBluetoothSettings(final Context context) {
        launchIntent(context, Settings.ACTION_BLUETOOTH_SETTINGS);
    }

    /**
     * Opens the Data Roaming settings screen.
     *
     * @param context The required context.
     */
    public static void openDataRoamingSettings(final Context context) {
        launchIntent(context, Settings.ACTION_DATA_ROAMING_SETTINGS);
    }

    /**
     * Opens the Device Info settings screen.
     *
     * @param context The required context.
     */
    @SuppressLint("InlinedApi")
    public static void openDeviceInfoSettings(final Context context) {
        launchIntent(context, Settings.ACTION_DEVICE_INFO_SETTINGS);
    }

    /**
     * Opens the Display settings screen.
     *
     * @param context The required context.
     */
    public static void openDisplaySettings(final Context context) {
        launchIntent(context, Settings.ACTION_DISPLAY_SETTINGS);
    }

    /**
     * Opens the Location Settings settings screen.
     *
     * @param context The required context.
     */
    public static void openLocationSettings(final Context context) {
        launchIntent(context, Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    }

    /**
     * Opens the Set Password settings screen.
     *
     * @param context The required context.
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    public static void openSetPasswordSettings(final Context context) {
        // On API 7 and below, nothing opens.
        if (ApiLevel.isAboveApi7()) {
            launchIntent(context, DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
        }
    }

    /**
     * Opens the Notification Policy settings screen.
     *
     * @param context The required context.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void openNotificationPolicySettings(final Context context) {
        launchIntent(context, Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
    }

    /**
     * Opens the Sound settings screen.
     *
     * @param context The required context.
     */
    public static void openSoundSettings(final Context context) {
        launchIntent(context, Settings.ACTION_SOUND_SETTINGS);
    }

    /**
     * Opens the Sync settings screen.
     *
     * @param context The required context.
     */
    public static void openSyncSettings(final Context context) {
        launchIntent(context, Settings.ACTION_SYNC_SETTINGS);
    }

    /**
     * Opens the Tethering and Portable Hotspot settings.
     *
     * @param context The required context.
     */
    public static void openTetherSettings(final Context context) {
        try {
            // This targets a fixed component in the settings package rather than a public action.
            // Where the component does not exist, the exception below is logged.
            Intent intent = new Intent("com.android.settings.TetherSettings");
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.setClassName("com.android.settings", "com.android.settings.TetherSettings");
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            LogHelper.logMessage(TAG, LogHelper.getCallerLocation() + "ActivityNotFoundException: "
                    + ex.fillInStackTrace());
        }
    }

    /**
     * Opens the Wi-Fi settings screen.
     *
     * @param context The required context.
     */
    public static void openWifiSettings(final Context context) {
        launchIntent(context, Settings.ACTION_WIFI_SETTINGS);
    }

    /**
     * Opens the Airplane Mode settings screen.
     *
     * @param context The required context.
     */
    public static void openAirplaneModeSettings(final Context context) {
        launchIntent(context, Settings.ACTION_AIRPLANE_MODE_SETTINGS);
    }

    /**
     * Opens the Write Settings settings screen.
     *
     * @param context The required context.
     * @return True if the app already has the permission.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean requestWriteSettings(final Context context) {
        boolean hasPermission = true;

        // Without the permission, the screen for granting it opens and false is returned. The
        // caller must ask again after the user returns.
        if (!Settings.System.canWrite(context)) {
            launchIntent(context, Settings.ACTION_MANAGE_WRITE_SETTINGS);
            hasPermission = false;
        }

        return hasPermission;
    }
}
