/*
 * Static helpers shared by screens and receivers. They cover typed reads and writes on the default
 * SharedPreferences, drawable tinting through a colour matrix and notifications on a single
 * channel. Alarms and profile, security and power-menu helpers are here as well. Writes use apply,
 * so they return no result. The persistent notification takes its text from AppState.stateText,
 * which showStateText sets, and is posted only while the code_app_service_active flag is true.
 * Profile alarms are built from Profiles rows whose column order saveProfileGroup relies on.
 */
package tree;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import au.com.lorsaro.droidsetfree.MainActivity;
import au.com.lorsaro.droidsetfree.R;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's SharedPreferences access (the default shared preferences, with the code_* string
 * resources as keys), drawables and tints, toasts, notifications and alarms.
 */
public class PrefsUtil {

    /**
     * Every getter and setter below goes through this one store, so keys written by any class end
     * up in the same file.
     */
    public static SharedPreferences getPreferences(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static int getInt(final Context context, final String key, final int defValue) {
        return getPreferences(context).getInt(key, defValue);
    }

    public static void putInt(final Context context, final String key, final int value) {
        // apply updates memory at once and writes to disk in the background, so a getter called
        // right afterwards already sees the new value.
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

    /** The status notification (changes the app reports). */
    public static final int STATUS_NOTIFICATION_ID = 1407;

    /** The persistent notification of the app's foreground services. */
    public static final int PERSISTENT_NOTIFICATION_ID = 2009;

    /**
     * Used both for the channel created in getNotificationManager and by every builder from
     * newNotification. The two must match for notifications to appear on API 26 and later.
     */
    public static final String CHANNEL_ID = "droidset";

    /** The toast currently shown by a screen, so it can be cancelled before the next one. */
    public static Toast toast;

    public static void remove(final Context context, final String key) {
        // Deletes the key, so later getters return their default value.
        getPreferences(context).edit().remove(key).apply();
    }

    // ---- drawables, tints and views ----

    /** A mutated copy of the drawable, so a tint on it does not reach other users of the resource. */
    public static Drawable loadIcon(final Context context, final int resId) {
        final Drawable drawable = ContextCompat.getDrawable(context, resId);
        // A null drawable is passed through, so callers must accept null. tintDrawable and
        // enableTint already ignore it.
        return drawable == null ? null : drawable.mutate();
    }

    /** Paints every pixel of the drawable in the colour (red, green, blue, each 0 to 255), keeping its alpha. */
    public static void tintDrawable(final Drawable drawable, final float red, final float green, final float blue) {
        if (drawable != null) {
            // Each colour row ignores the source channels and uses only its offset column, so the
            // output is red, green and blue. The alpha row copies alpha with factor 1. For
            // example, tintDisabled turns a red pixel with alpha 128 into (133, 133, 133) with
            // alpha 128.
            drawable.setColorFilter(new ColorMatrixColorFilter(new float[]{
                    0, 0, 0, 0, red,
                    0, 0, 0, 0, green,
                    0, 0, 0, 0, blue,
                    0, 0, 0, 1, 0}));
        }
    }

    /** The enabled look: the drawable's own colours (undoes tintDisabled). */
    public static void enableTint(final Drawable drawable) {
        if (drawable != null) {
            // Removes any filter, so any tint set on this drawable is lost, not only the grey one.
            drawable.clearColorFilter();
        }
    }

    /** The disabled look: grey (133, 133, 133). */
    public static void tintDisabled(final Drawable drawable) {
        tintDrawable(drawable, 133, 133, 133);
    }

    /** Tints the image view's drawable in the enabled or the disabled look. */
    public static void applyIconState(final Context context, final ImageView view, final boolean enabled) {
        final Drawable drawable = view.getDrawable();
        if (drawable != null) {
            if (enabled) {
                // Mutated before tinting, so the filter stays on this view's drawable and does not
                // spread to others loaded from the same resource.
                enableTint(drawable.mutate());
            } else {
                tintDisabled(drawable.mutate());
            }
        }
    }

    /** The icon goes above the toggle's on/off text. */
    public static void applyIcon(final ToggleButton toggle, final Drawable icon) {
        // Only the top slot is set. Left, right and bottom are cleared, and the drawable's
        // intrinsic size sets its bounds.
        toggle.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
    }

    public static void applyIcon(final Context context, final ImageButton button, final Drawable icon) {
        button.setImageDrawable(icon);
    }

    /** A disabled text view shows the theme's disabled text colour. */
    public static void setTextEnabled(final Context context, final TextView view, final boolean enabled) {
        view.setEnabled(enabled);
    }

    /** The text colour of the theme setting: white for the dark theme (0), black for the light ones (1, 2). */
    public static int getTextColor(final Context context) {
        // Any non-zero value gives black, not only 1 or 2. A missing key reads 0 and gives white.
        return getInt(context, context.getString(R.string.code_pref_theme), 0) != 0 ? Color.BLACK : Color.WHITE;
    }

    public static LayoutInflater layoutInflater(final Context context) {
        return LayoutInflater.from(context);
    }

    // ---- notifications and alarms ----

    /** Creates the app's notification channel on API 26+ (creating it again changes nothing). */
    public static NotificationManager getNotificationManager(final Context context) {
        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_LOW makes the channel silent.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        return manager;
    }

    /** A notification that opens MainActivity; the app icon is shown large when code_pref_notify_icon is set. */
    public static NotificationCompat.Builder newNotification(final Context context, final String text) {
        // Called only so that the channel exists before a builder targets it.
        getNotificationManager(context);
        final Intent intent = new Intent(context, MainActivity.class);
        // Request code 0 with flags 0 and the same MainActivity intent means every notification
        // shares one PendingIntent.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, 0));
        if (PrefsHelper.isNotifyIcon(context)) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
        }
        return builder;
    }

    /**
     * Posts the text as the status notification. When an auto-cancel delay is set, the
     * notification service removes it after that delay.
     */
    public static void showNotification(final Context context, final String text) {
        // Always the same STATUS_NOTIFICATION_ID, so a new status replaces the previous one
        // instead of stacking. setAutoCancel also removes it when it is tapped.
        getNotificationManager(context).notify(STATUS_NOTIFICATION_ID,
                newNotification(context, text).setAutoCancel(true).build());
        ServiceLauncher.startNotificationService(context);
        // The same text becomes the persistent notification's state, so both show the latest
        // change.
        showStateText(context, text);
    }

    /** Makes the text the persistent notification's current state and posts that notification again. */
    public static void showStateText(final Context context, final String text) {
        // Stored before posting, because createForegroundNotification reads AppState.stateText.
        // The text is kept even when nothing is posted.
        AppState.stateText = text;
        showPersistentNotification(context);
    }

    /** The delay of code_pref_notify_normal_auto_cancel: entries 1 to 3 are 10, 15 and 30 seconds; 0 for none. */
    public static long getNextAlarmTime(final Context context) {
        // For example, a stored 2 returns 15000. A missing key, 0 or any other number returns 0.
        switch (getInt(context, context.getString(R.string.code_pref_notify_normal_auto_cancel), 0)) {
            case 1:
                return 10000L;
            case 2:
                return 15000L;
            case 3:
                return 30000L;
            default:
                return 0L;
        }
    }

    /** A repeating alarm that first fires triggerDelay ms from now (elapsed-realtime clock). */
    public static void scheduleAlarm(final Context context, final int type, final long triggerDelay,
                                     final long interval, final PendingIntent operation) {
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The first trigger is relative to elapsedRealtime, so type is expected to be one of the
        // ELAPSED_REALTIME types. An RTC type would read this sum as wall-clock time.
        alarmManager.setRepeating(type, SystemClock.elapsedRealtime() + triggerDelay, interval, operation);
    }

    /**
     * The persistent notification a foreground service shows, with the last reported change as its
     * text. It is collapsed (minimum priority) when code_pref_notify_persistent_collapse is set.
     */
    public static Notification createForegroundNotification(final Context context, final boolean ongoing) {
        // Falls back to notify_persistent_text until a change has been reported. The priority
        // affects only devices below API 26, where there is no channel importance.
        return newNotification(context, AppState.stateText != null ? AppState.stateText
                : context.getString(R.string.notify_persistent_text))
                .setOngoing(ongoing)
                .setPriority(PrefsHelper.isNotifyPersistentCollapse(context)
                        ? NotificationCompat.PRIORITY_MIN : NotificationCompat.PRIORITY_LOW)
                .build();
    }

    /** Posts the persistent notification again (e.g. after a language change) while the app's service runs. */
    public static void showPersistentNotification(final Context context) {
        if (getBoolean(context, context.getString(R.string.code_app_service_active), false)) {
            // Posted under PERSISTENT_NOTIFICATION_ID, so it replaces the notification already
            // shown instead of adding a second one.
            getNotificationManager(context).notify(PERSISTENT_NOTIFICATION_ID, createForegroundNotification(context, true));
        }
    }

    public static void cancelNotification(final Context context) {
        // Cancels only the persistent notification. The status notification stays.
        getNotificationManager(context).cancel(PERSISTENT_NOTIFICATION_ID);
    }

    /** Shows the persistent notification while the app's service runs and removes it otherwise. */
    public static void updateNotificationState(final Context context) {
        if (getBoolean(context, context.getString(R.string.code_app_service_active), false)) {
            showPersistentNotification(context);
        } else {
            cancelNotification(context);
        }
    }

    /** Restarts the notification service, which removes the status notification after the auto-cancel delay. */
    public static void refreshNotifications(final Context context) {
        ServiceLauncher.startNotificationService(context);
    }

    /**
     * Auto-sync options 2 and 3 sync only when the user had sync on (code_autosync_previous_state,
     * stored when the sync toggle is used).
     */
    public static boolean isAutoSyncOptionEnabled(final Context context) {
        // Reads only the stored flag and never checks which auto-sync option is chosen.
        return getBoolean(context, context.getString(R.string.code_autosync_previous_state), false);
    }

    // ---- profile members ----
    /**
     * Sets the alarm that applies a saved profile at its time of day. values is a Profiles row
     * without its last column (Compare_Schedule): 0 ID, 1 name, 2 time in millis, 3 repeat, 4
     * theme, 5 Wi-Fi, 6 network, 7 Bluetooth, 8 rotation, 9 ring mode, 10 alarm, 11 media, 12
     * ringtone, 13 voice, 14 notification, 15 system volume, 16 brightness (-1 automatic), 17
     * screen timeout, 18 system action, 19 auto-sync, 20 plane; flags are -1 for on. The alarm
     * goes off at the next occurrence of the saved hour and minute. Its PendingIntent matches the
     * one ProfileActivity.cancelProfileAlarm cancels: ProfileReceiver, the PROFILE_RECEIVER action
     * and the profile ID as request code.
     */
    public static void saveProfileGroup(final Context context, final java.util.List<String> values) {
        // Returns silently on a short list or a missing ID or time. Other columns may be null and
        // become -1 through profileInt. Non-numeric text throws NumberFormatException.
        if (values == null || values.size() < 21 || values.get(0) == null || values.get(2) == null) return;
        final java.util.Calendar saved = java.util.Calendar.getInstance();
        // Only the hour and minute of the saved timestamp are used. Its date is ignored.
        saved.setTimeInMillis(Long.parseLong(values.get(2)));
        final java.util.Calendar time = java.util.Calendar.getInstance();
        time.set(java.util.Calendar.HOUR_OF_DAY, saved.get(java.util.Calendar.HOUR_OF_DAY));
        time.set(java.util.Calendar.MINUTE, saved.get(java.util.Calendar.MINUTE));
        time.set(java.util.Calendar.SECOND, 0);
        time.set(java.util.Calendar.MILLISECOND, 0);
        // For example, with 07:30 saved and the time now 09:00, today's 07:30 has passed, so the
        // alarm is set for 07:30 tomorrow. A time equal to now also moves to tomorrow.
        if (time.getTimeInMillis() <= System.currentTimeMillis()) time.add(java.util.Calendar.DAY_OF_MONTH, 1);
        // Read once because it feeds two extras.
        final int brightness = profileInt(values.get(16));
        final android.content.Intent intent = new android.content.Intent(context, au.com.lorsaro.droidsetfree.receiver.ProfileReceiver.class);
        intent.setAction("au.com.lorsaro.droidsetfree.action.PROFILE_RECEIVER");
        intent.putExtra("activate", true);
        intent.putExtra("id", Integer.parseInt(values.get(0)));
        intent.putExtra("profile", values.get(1));
        intent.putExtra("time", time.getTimeInMillis());
        // Flag columns are compared with -1. A null flag column also reads -1 and so becomes true,
        // while 0 or any other value becomes false.
        intent.putExtra("repeat", profileInt(values.get(3)) == -1);
        intent.putExtra("theme", profileInt(values.get(4)));
        intent.putExtra("wifi", profileInt(values.get(5)) == -1);
        intent.putExtra("network", profileInt(values.get(6)) == -1);
        intent.putExtra("bluetooth", profileInt(values.get(7)) == -1);
        intent.putExtra("screenRotation", profileInt(values.get(8)) == -1);
        intent.putExtra("ringmode", profileInt(values.get(9)));
        intent.putExtra("volumeAlarm", profileInt(values.get(10)));
        intent.putExtra("volumeMedia", profileInt(values.get(11)));
        intent.putExtra("volumeRingtone", profileInt(values.get(12)));
        intent.putExtra("volumeVoice", profileInt(values.get(13)));
        intent.putExtra("volumeNotification", profileInt(values.get(14)));
        intent.putExtra("volumeSystem", profileInt(values.get(15)));
        // A brightness of -1 turns on automatic mode and also passes -1 as the level. Any other
        // value turns automatic mode off.
        intent.putExtra("screenAutoBrightness", brightness == -1);
        intent.putExtra("screenBrightness", brightness);
        intent.putExtra("screenTimeout", profileInt(values.get(17)));
        intent.putExtra("system", profileInt(values.get(18)));
        intent.putExtra("autosync", profileInt(values.get(19)) == -1);
        intent.putExtra("flight", profileInt(values.get(20)) == -1);
        // FLAG_UPDATE_CURRENT with the profile ID as request code means saving the same profile
        // again updates its pending alarm's extras instead of adding a second alarm. Different IDs
        // get separate alarms.
        final android.app.PendingIntent pendingIntent = android.app.PendingIntent.getBroadcast(context,
                Integer.parseInt(values.get(0)), intent, android.app.PendingIntent.FLAG_UPDATE_CURRENT);
        final android.app.AlarmManager alarmManager = (android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // setExact on newer levels because plain set may be deferred by the system. RTC_WAKEUP
        // wakes the device at the wall-clock time.
        if (ApiLevel.isAboveApi18()) alarmManager.setExact(android.app.AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pendingIntent);
        else alarmManager.set(android.app.AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pendingIntent);
    }

    /**
     * A missing column reads as -1, the stored form of "leave unchanged".
     */
    public static int profileInt(final String value) {
        // Only null is mapped to -1. Non-numeric text throws NumberFormatException.
        return value != null ? Integer.parseInt(value) : -1;
    }

    /**
     * Sets the alarm of the saved profile with this ID again. Returns the save message naming the
     * profile, or null when there is no such row.
     */
    public static String saveProfile(final Context context, final int profileId) {
        // SELECT * returns the columns in table order, which the index map of saveProfileGroup
        // depends on. The ID is bound as a parameter.
        final java.util.List<String> row = new ProfileDatabaseHelper(context).queryValues("SELECT * FROM Profiles WHERE ID = ?;", String.valueOf(profileId));
        // Fewer than 22 values means no full row was found. 22 is the 21 mapped columns plus
        // Compare_Schedule.
        if (row.size() < 22) return null;
        // subList drops the last column, so a full row leaves exactly the 21 entries
        // saveProfileGroup reads.
        saveProfileGroup(context, row.subList(0, row.size() - 1));
        final String message = context.getString(au.com.lorsaro.droidsetfree.R.string.prof_save_success);
        // The profile name is inserted only when the message holds a format specifier, so strings
        // with or without a placeholder both work.
        return ApiLevel.containsFormatSpecifier(message) ? String.format(message, row.get(1)) : message;
    }

    /**
     * Profiles are enabled while at least one is saved.
     */
    public static boolean isProfileEnabled(final Context context) {
        // Opens a helper and counts rows on every call. Nothing is cached.
        return new ProfileDatabaseHelper(context).countProfiles() > 0;
    }

    /**
     * Setting the ringer mode needs Do Not Disturb access from API 24. Without it the settings
     * screen for granting it opens and false is returned.
     */
    public static boolean hasSettingsAccess(final Context context) {
        if (ApiLevel.isAboveApi23()) {
            final android.app.NotificationManager manager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // A null manager counts as access granted.
            if (manager != null && !manager.isNotificationPolicyAccessGranted()) {
                SettingsIntents.openNotificationPolicySettings(context);
                return false;
            }
        }
        return true;
    }

    /**
     * Ends the profile screen's visit: the next visit starts with no profile selection recorded
     * and no volume broadcasts are shown on it.
     */
    public static void clearSessionPrefs(final Context context) {
        // These are plain static fields, so the reset lasts only for this process.
        AppState.selectedProfile = -1;
        AppState.activityVisible = false;
    }

    /**
     * Turns mobile data back on after a reboot when it was recorded as on and is off now.
     */
    public static void restoreMobileDataState(final Context context) {
        try {
            // Both conditions must hold, so a connection that is already on is left alone.
            if (getBoolean(context, context.getString(au.com.lorsaro.droidsetfree.R.string.code_network_previous_state), false)
                    && !TelephonyUtil.isMobileDataEnabled(context)) {
                TelephonyUtil.updateMobileDataState(context);
            }
        } catch (Exception ex) {
            // Any failure is logged and swallowed, so the caller carries on.
            TextHelper.appendErrorAndLog(new StringBuilder(), "Exception: ", ex, "PrefsUtil");
        }
    }

    /**
     * Restores Bluetooth and Wi-Fi as recorded before a reboot.
     */
    public static void restoreSystemState(final Context context) {
        // Bluetooth is restored first. An exception there stops the Wi-Fi restore.
        BluetoothUtils.restoreBluetoothState(context);
        WifiUtils.restoreWifiState(context);
    }

    // ---- security members ----
    /**
     * True while the screen is on (interactive): a lock gesture may then lock it, and a wake
     * gesture only acts while it is off.
     */
    public static boolean isAutoLockEnabled(final Context context) {
        final android.os.PowerManager powerManager = (android.os.PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // isInteractive exists only from API 20 (KITKAT_WATCH), so the older isScreenOn is used
        // below that level.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ? powerManager.isInteractive() : powerManager.isScreenOn();
    }

    /** Removes every stored preference but code_asc, which stays in force. */
    public static void clearPreferences(final Context context) {
        final String asc = context.getString(R.string.code_asc);
        // The value of code_asc is read before the clear and written back in the same edit. An
        // editor applies clear before its puts, so the key survives. A missing key comes back as
        // -1.
        getPreferences(context).edit().clear().putInt(asc, getInt(context, asc, -1)).apply();
    }

    /** Forgets the in-memory security state: failed unlock attempts and the last device posture. */
    public static void resetState(final Context context) {
        // Only static fields change here. Nothing stored in preferences is touched.
        AppState.failedPasswordAttempts = 0;
        AppState.faceDown = false;
        AppState.faceUp = false;
        AppState.tiltLeft = false;
    }

    // ---- power-menu members ----
    /**
     * Returns the prompt (element 0) and the su command (element 1) of power action 0 to 5 (shut
     * down, reboot, hot reboot, recovery, bootloader, download), or an empty list for any other
     * index.
     */
    public static java.util.List<String> getCommands(final Context context, final int index) {
        // The two arrays are read in parallel, so index i of the prompts belongs to index i of the
        // commands.
        final String[] prompts = context.getResources().getStringArray(au.com.lorsaro.droidsetfree.R.array.system_prompts);
        final String[] commands = context.getResources().getStringArray(au.com.lorsaro.droidsetfree.R.array.system_commands);
        final java.util.List<String> result = new java.util.ArrayList<>();
        // Bounds are checked only against commands, so prompts must be at least as long. For
        // example, index 1 gives prompts[1] and commands[1], while index 6 or -1 gives an empty
        // list, never null.
        if (index >= 0 && index < commands.length) {
            result.add(prompts[index]);
            result.add(commands[index]);
        }
        return result;
    }
}
