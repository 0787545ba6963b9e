package tree;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's SharedPreferences access (the default shared preferences, with the code_* string
 * resources as keys), drawables and tints, toasts, notifications and alarms.
 */
public class PrefsUtil {

    public static SharedPreferences getPreferences(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static int getInt(final Context context, final String key, final int defValue) {
        return getPreferences(context).getInt(key, defValue);
    }

    public static void putInt(final Context context, final String key, final int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(final Context context, final String key, final boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static void putBoolean(final Context context, final String key, final boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static String getString(final Context context, final String key, final String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public static void putString(final Context context, final String key, final String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    // ---- profile members ----

    // ---- power-menu members ----
}
