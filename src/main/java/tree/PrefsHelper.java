/*
 * Typed getters and setters over stored preferences, each keyed by the text of a string resource
 * and each supplying its own default when the key is absent. Editing one of those resource strings
 * changes the key, so values saved under the old text stop being read. Lock and unlock settings
 * come in matching pairs with equal defaults: shake and wave expiry 3000, shake strength 1200,
 * shake and wave count 2, face sensitivity 7.
 */
package tree;

import android.content.Context;
import android.preference.PreferenceManager;

import au.com.lorsaro.droidsetfree.R;
import au.com.lorsaro.droidsetfree.util.ApplicationUtil;

public class PrefsHelper {
    public static void scheduleUpgradeCheck(final Context context) {
        // Starts the preference migration task through AsyncTaskHelper only when the installed
        // package's versionCode is 49 or higher; lower versions skip it.
        if (ApplicationUtil.getPackageInfo(context).versionCode >= 49) {
            AsyncTaskHelper.executeTask(new PreferenceMigrationTask(context));
        }
    }

    /**
     * Boolean flags in this class all default to false, so an unset flag reads as off.
     */
    public static boolean isAutoLangChange(final Context context) {
        return PrefsUtil.getBoolean(context, context.getString(R.string.code_pref_lang_auto_change), false);
    }

    public static boolean isNotifyAll(final Context context) {
        return PrefsUtil.getBoolean(context, context.getString(R.string.code_pref_notify_all), false);
    }

    public static boolean isNotifyPersistentCollapse(final Context context) {
        return PrefsUtil.getBoolean(context, context.getString(R.string.code_pref_notify_persistent_collapse), false);
    }

    public static boolean isNotifyProfile(final Context context) {
        return PrefsUtil.getBoolean(context, context.getString(R.string.code_pref_notify_profile), false);
    }

    public static boolean isVolumePlaySound(final Context context) {
        return PrefsUtil.getBoolean(context, context.getString(R.string.code_volume_play_sound), false);
    }

    public static int getLockShakeExpiry(final Context context) {
        return PrefsUtil.getInt(context, context.getString(R.string.code_lock_shake_expiry), 3 * 1000);
    }

    public static int getLockShakeStrength(final Context context) {
        return PrefsUtil.getInt(context, context.getString(R.string.code_lock_shake_strength), 1200);
    }

    public static int getLockWaveCount(final Context context) {
        return PrefsUtil.getInt(context, context.getString(R.string.code_lock_wave_count), 2);
    }

    public static int getLockWaveExpiry(final Context context) {
        return PrefsUtil.getInt(context, context.getString(R.string.code_lock_wave_expiry), 3 * 1000);
    }

    /**
     * The auto-cancel spinner stores its selected position under this key, so the value is a list
     * index and 0 is the first entry.
     */
    public static int getNotifyNormalAutoCancel(final Context context) {
        return PrefsUtil.getInt(context, context.getString(R.string.code_pref_notify_normal_auto_cancel), 0);
    }

    /**
     * Screen lock and unlock selections both default to 0 when unset.
     */
    public static int getScreenUnlock(final Context context) {
        return PrefsUtil.getInt(context, context.getString(R.string.code_screen_unlock), 0);
    }

    public static int getUnlockFaceSensitivity(final Context context) {
        return PrefsUtil.getInt(context, context.getString(R.string.code_unlock_face_sensitivity), 7);
    }

    public static int getUnlockShakeCount(final Context context) {
        return PrefsUtil.getInt(context, context.getString(R.string.code_unlock_shake_count), 2);
    }

    public static int getUnlockShakeExpiry(final Context context) {
        return PrefsUtil.getInt(context, context.getString(R.string.code_unlock_shake_expiry), 3 * 1000);
    }

    public static int getUnlockShakeStrength(final Context context) {
        return PrefsUtil.getInt(context, context.getString(R.string.code_unlock_shake_strength), 1200);
    }

    public static int getUnlockWaveCount(final Context context) {
        return PrefsUtil.getInt(context, context.getString(R.string.code_unlock_wave_count), 2);
    }

    public static int getUnlockWaveExpiry(final Context context) {
        return PrefsUtil.getInt(context, context.getString(R.string.code_unlock_wave_expiry), 3 * 1000);
    }

    /**
     * Unlike the other int getters here, an unset key yields -1.
     */
    public static int getDeviceDefault(final Context context) {
        return PrefsUtil.getInt(context, context.getString(R.string.code_device_default), -1);
    }

    public static int getGpsMethod(final Context context) {
        return PrefsUtil.getInt(context, context.getString(R.string.code_gps_method), 0);
    }

    public static int getScreenLock(final Context context) {
        return PrefsUtil.getInt(context, context.getString(R.string.code_screen_lock), 0);
    }

    public static int getLockFaceSensitivity(final Context context) {
        return PrefsUtil.getInt(context, context.getString(R.string.code_lock_face_sensitivity), 7);
    }

    public static int getLockShakeCount(final Context context) {
        return PrefsUtil.getInt(context, context.getString(R.string.code_lock_shake_count), 2);
    }

    /**
     * Writes the gps auto value; no getter for this key appears in this class.
     */
    public static void setGpsAuto(final Context context, final int gpsAuto) {
        PrefsUtil.putInt(context, context.getString(R.string.code_gps_auto), gpsAuto);
    }

    public static boolean isNotifyIcon(final Context context) {
        return PrefsUtil.getBoolean(context, context.getString(R.string.code_pref_notify_icon), false);
    }

    /**
     * The theme spinner writes its position to this same key, so the default 0 is the first theme
     * entry.
     */
    public static int getTheme(final Context context) {
        return PrefsUtil.getInt(context, context.getString(R.string.code_pref_theme), 0);
    }

    /**
     * Defaults to the locale string en_AU; the auto-language switch compares this value with the
     * system locale text, ignoring case.
     */
    public static String getLanguage(final Context context) {
        return PrefsUtil.getString(context, context.getString(R.string.code_pref_lang), "en_AU");
    }

    public static void setSystemLocaleChange(final Context context, final boolean enabled) {
        PrefsUtil.putBoolean(context, context.getString(R.string.code_pref_system_locale_change), enabled);
    }

    /**
     * Writes the same key getTheme reads, outside the spinner path.
     */
    public static void setTheme(final Context context, final int theme) {
        PrefsUtil.putInt(context, context.getString(R.string.code_pref_theme), theme);
    }

    public static void setLanguage(final Context context, final String lang) {
        final String code = context.getString(R.string.code_pref_lang);
        // Unlike the other setters, this writes straight to the default SharedPreferences; apply()
        // updates the in-memory values at once and saves to disk in the background.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(code, lang).apply();
    }
}
