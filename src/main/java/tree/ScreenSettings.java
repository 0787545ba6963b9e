/*
 * Reads and writes screen settings in the system settings provider: auto-rotate, brightness and
 * its mode, and the screen-off timeout. It also turns current values into text, choosing between
 * internal and external string variants. On API 23 and above, each write first calls
 * SettingsIntents.requestWriteSettings and writes only if that returns true, while older levels
 * write directly. Timeout writes are clamped and also copied under a rollback key. Brightness is
 * converted between the provider's 0 to 255 scale and per cent.
 */
package tree;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;

import au.com.lorsaro.droidsetfree.R;

public final class ScreenSettings {

    public static final String TAG = ClassNames.getSimpleClassName(ScreenSettings.class);

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Writes the inverse of the current state: 1 becomes 0, and anything else, including a missing
     * value, becomes 1. On API 23 and above nothing changes unless requestWriteSettings returns
     * true.
     */
    @SuppressLint("NewApi")
    public static void toggleAutoRotate(Context context) {
        if (ApiLevel.isAboveApi22()) {

            if (SettingsIntents.requestWriteSettings(context)) {
                Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, isAutoRotateEnabled(context) ? 0 : 1);
            }
        } else {
            Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, isAutoRotateEnabled(context) ? 0 : 1);
        }
    }

    /**
     * A missing value defaults to 0, and only exactly 1 counts as enabled.
     */
    public static boolean isAutoRotateEnabled(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Maps the timeout in milliseconds to a label. An unset timeout reads as 15000, so it shows as
     * 15 seconds. Values outside the listed steps keep the unknown label; for example, 45000 shows
     * as unknown. The label is then inserted into the internal or external template.
     */
    public static String getScreenTimeoutText(final Context context, final boolean internal) {
        final int timeout = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 15000);

        StringBuilder stringBuilder;
        String timeoutStr = context.getString(R.string.label_unknown);

        // Both -1 and 86400000 (24 × 60 × 60 × 1000, one day) mean never, matching the two values
        // setScreenTimeout writes for a negative request.
        if (timeout == -1 || timeout == 86400000) {
            timeoutStr = context.getString(R.string.screen_timeout_never_expire);
        } else if (timeout == 15000) {
            stringBuilder = TextHelper.newBuilder("15 ");
            timeoutStr = TextHelper.appendString(context, R.string.time_seconds, stringBuilder);
        } else if (timeout == 30000) {
            stringBuilder = TextHelper.newBuilder("30 ");
            timeoutStr = TextHelper.appendString(context, R.string.time_seconds, stringBuilder);
        } else if (timeout == 60000) {
            stringBuilder = TextHelper.newBuilder("1 ");
            timeoutStr = TextHelper.appendString(context, R.string.time_minute, stringBuilder);
        } else if (timeout == 120000) {
            stringBuilder = TextHelper.newBuilder("2 ");
            timeoutStr = TextHelper.appendString(context, R.string.time_minutes, stringBuilder);
        } else if (timeout == 300000) {
            stringBuilder = TextHelper.newBuilder("5 ");
            timeoutStr = TextHelper.appendString(context, R.string.time_minutes, stringBuilder);
        } else if (timeout == 600000) {
            stringBuilder = TextHelper.newBuilder("10 ");
            timeoutStr = TextHelper.appendString(context, R.string.time_minutes, stringBuilder);
        } else if (timeout == 1800000) {
            stringBuilder = TextHelper.newBuilder("30 ");
            timeoutStr = TextHelper.appendString(context, R.string.time_minutes, stringBuilder);
        } else if (timeout == 3600000) {
            stringBuilder = TextHelper.newBuilder("1 ");
            timeoutStr = TextHelper.appendString(context, R.string.time_hour, stringBuilder);
        }

        String timeoutText = String.format(context.getString(R.string.screen_timeout_state_external), timeoutStr);

        if (internal) {
            timeoutText = String.format(context.getString(R.string.screen_timeout_state), timeoutStr);
        }

        return timeoutText;
    }

    /**
     * An orientation that is neither portrait nor landscape, such as undefined, keeps the
     * undefined text.
     */
    public static String getDeviceRotationState(final Context context) {
        String rotationState = context.getString(R.string.device_rotation_undefined);

        if (isPortrait(context)) {
            rotationState = context.getString(R.string.device_rotation_state_portrait);
        } else {
            final boolean isLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            if (isLandscape) {
                rotationState = context.getString(R.string.device_rotation_state_landscape);
            }
        }

        return rotationState;
    }

    public static String getDeviceAdminScreenState(Context context, boolean isScreenOn) {
        return isScreenOn ? context.getString(R.string.device_admin_screen_state_on) : context.getString(R.string.device_admin_screen_state_off);
    }

    /**
     * Returns milliseconds, with the same 15000 default for an unset value as the text methods.
     */
    public static int getScreenOffTimeout(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 15000);
    }

    /**
     * When internal is true, the external string is computed first and then replaced by the
     * internal wording.
     */
    public static String getAutoRotateState(Context context, boolean internal) {
        String rotateState = isAutoRotateEnabled(context) ? context.getString(R.string.device_rotation_state_on_external) : context.getString(R.string.device_rotation_state_off_external);

        if (internal) {
            rotateState = isAutoRotateEnabled(context) ? context.getString(R.string.device_rotation_state_on) : context.getString(R.string.device_rotation_state_off);
        }

        return rotateState;
    }

    public static String getBrightnessModeText(Context context, boolean internal) {
        String brightnessModeText = isAutoBrightness(context) ? context.getString(R.string.screen_brightness_auto_mode_external) : context.getString(R.string.screen_brightness_manual_mode_external);

        if (internal) {
            brightnessModeText = isAutoBrightness(context) ? context.getString(R.string.screen_brightness_auto_mode) : context.getString(R.string.screen_brightness_manual_mode);
        }

        return brightnessModeText;
    }

    @SuppressLint("InlinedApi")
    public static boolean isAutoBrightness(Context context) {
        // A missing mode reads as manual, so only an explicit automatic value returns true.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
    }

    /**
     * Scales the provider's 0 to 255 value to 0 to 1. For example, 128 gives about 0.502, and a
     * missing value gives 0.
     */
    public static float getScreenBrightness(Context context) {
        return (float) Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0) / 255.0F;
    }

    /**
     * The percent text is the number followed by the percent-sign resource, so 50 becomes 50 and
     * that symbol, inserted into the internal or external level template.
     */
    public static String getBrightnessLevelText(Context context, int brightnessPercent, boolean internal) {
        String brightnessModeFormat = context.getString(R.string.screen_brightness_level_external);
        if (internal) {
            brightnessModeFormat = context.getString(R.string.screen_brightness_level);
        }

        StringBuilder stringBuilder = new StringBuilder().append(brightnessPercent);
        String percentText = TextHelper.appendString(context, R.string.symbol_percent_sign, stringBuilder);

        return String.format(brightnessModeFormat, percentText);
    }

    /**
     * Rounds to a whole percent: 128 / 255 ≈ 0.502 gives 50, and 255 gives 100. A negative stored
     * value returns 0.
     */
    public static int getBrightnessPercent(Context context) {
        final float brightness = getScreenBrightness(context);

        if (brightness < 0) {
            return 0;
        }

        return Math.round(brightness * 100);
    }

    /**
     * Stores the value under the timeout key name with _rollback appended. Any exception is logged
     * and ignored, so callers are not told if the copy failed.
     */
    public static void saveScreenTimeoutRollback(Context context, int screenTimeout) {
        try {
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT + "_rollback", screenTimeout);
        } catch (Exception e) {
            TextHelper.appendErrorAndLog(new StringBuilder(), "IOException: ", e, TAG);
        }
    }

    /**
     * On API 23 and above the mode is left unchanged unless requestWriteSettings returns true.
     */
    @SuppressLint("NewApi")
    public static void setAutoBrightness(Context context, boolean autoBrightness) {
        if (ApiLevel.isAboveApi22()) {
            if (SettingsIntents.requestWriteSettings(context)) {
                Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, autoBrightness ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            }
        } else {
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, autoBrightness ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        }
    }

    /**
     * progress is a percentage, converted to the 0 to 255 scale and truncated: 80 gives 0.8 × 255
     * = 204, and 50 gives 127.5, which becomes 127. Above API 7 the mode is switched to manual
     * before the level is written. On API 23 and above, requestWriteSettings is called separately
     * for each of the two writes.
     */
    @SuppressLint("NewApi")
    public static void setScreenBrightness(Context context, float progress) {
        final int brightness = (int) ((progress / 100) * 255f);

        if (ApiLevel.isAboveApi7()) {
            if (ApiLevel.isAboveApi22()) {
                if (SettingsIntents.requestWriteSettings(context)) {
                    Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                }
            } else {
                Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            }
        }

        if (ApiLevel.isAboveApi22()) {
            if (SettingsIntents.requestWriteSettings(context)) {
                Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);

            }
        } else {
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
        }
    }

    /**
     * Accepts only the listed values: AppState.screenTimeoutNever, one day, and eight fixed steps
     * from 15 seconds to one hour. For example, 45000 is rejected.
     */
    public static boolean isValidTimeout(int screenTimeout) {
        final int[] screenTimeoutLevels = {AppState.screenTimeoutNever, 86400000, 15000, 30000, 60000, 120000, 300000, 600000, 1800000, 3600000};

        for (int timeout : screenTimeoutLevels) {
            if (screenTimeout == timeout) {
                return true;
            }
        }

        return false;
    }

    /**
     * Zero or below, including the -1 never value, shows as unknown. Values up to and including
     * one minute show whole seconds by integer division, so 60000 gives 60. Longer values show
     * whole minutes, with the remainder dropped: 150000 / 1000 / 60 gives 2.
     */
    public static String getScreenTimeoutSummary(Context context) {
        String timeoutSummary;

        final int screenTimeout = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 15000);

        if (screenTimeout <= 0) {
            timeoutSummary = context.getString(R.string.label_unknown);
        } else if (screenTimeout <= 60000) {
            timeoutSummary = screenTimeout / 1000 + " " + context.getString(R.string.time_seconds);
        } else {
            timeoutSummary = DateTimeUtils.formatNumber(screenTimeout / 1000 / 60) + " " + context.getString(R.string.time_minutes);
        }

        return timeoutSummary;
    }

    /**
     * Normalises the value before writing. A request of -1 or below becomes -1 up to API 16, and
     * 86400000 (one day) from API 17. Values above one hour, other than one day, are clamped to
     * 3600000. Zero and values up to one hour pass unchanged. For example, 7200000 becomes
     * 3600000, and -5 on API 18 becomes 86400000.
     */
    @SuppressLint("NewApi")
    public static void setScreenTimeout(Context context, int screenTimeout) {
        int screenTimeoutToSet = screenTimeout;
        if (screenTimeout == -1) {
            if (!ApiLevel.isAboveApi16()) {
                screenTimeoutToSet = -1;
            } else {
                screenTimeoutToSet = 86400000;
            }
        } else if (screenTimeout < -1) {
            if (!ApiLevel.isAboveApi16()) {
                screenTimeoutToSet = -1;
            } else {
                screenTimeoutToSet = 86400000;
            }
        } else if (screenTimeout > 3600000 && screenTimeout != 86400000) {
            screenTimeoutToSet = 3600000;
        }

        // The rollback copy is written after the main setting and with the same normalised value,
        // and only when the main write was attempted.
        if (ApiLevel.isAboveApi22()) {

            if (SettingsIntents.requestWriteSettings(context)) {
                Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, screenTimeoutToSet);
                saveScreenTimeoutRollback(context, screenTimeoutToSet);
            }
        } else {
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, screenTimeoutToSet);
            saveScreenTimeoutRollback(context, screenTimeoutToSet);
        }
    }

}
