/*
 * Migrates stored settings to their current keys and formats on a worker thread. It deletes
 * obsolete keys, drops a theme value kept as a string and remaps an old integer theme. It converts
 * digit strings for auto-sync and for the lock and unlock screens to clamped zero-based integers,
 * and copies the lock and unlock gesture settings to new names. Each migrated old key is removed
 * after its new value is written, so a second run makes no further changes.
 */
package tree;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.Map;
import java.lang.ref.WeakReference;

public class PreferenceMigrationTask extends AsyncTask<Void, Void, Void> {
    public final WeakReference<Context> contextRef;

    public PreferenceMigrationTask(final Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    public Void doInBackground(Void... nothing) {
        final Context context = contextRef.get();
        // A collected Context skips the whole migration, and nothing is changed.
        if (context != null) {
            final SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(context);

            // These keys have no replacement and are deleted outright.
            PrefsUtil.remove(context, "fromActivity");
            PrefsUtil.remove(context, "prefDeviceAdmin");
            PrefsUtil.remove(context, "prefSecurityConfig");
            PrefsUtil.remove(context, "prefScreenLockCat");
            PrefsUtil.remove(context, "prefScreenUnlockCat");
            PrefsUtil.remove(context, "timeoutInternal");

            PrefsUtil.remove(context, "prefLogDateFormat");
            PrefsUtil.remove(context, "prefLangSystem");

            // drop a theme value that was stored as a string
            if (defaultPreferences.contains("prefTheme")) {
                // getAll is scanned to learn the stored type, since contains alone can't tell a
                // string from another type.
                boolean hadStringValue = false;
                for (final Map.Entry<String, ?> entry : defaultPreferences.getAll().entrySet()) {
                    if (entry.getKey().equals("prefTheme") && entry.getValue().getClass().equals(String.class)) {
                        hadStringValue = true;
                        break;
                    }
                }
                // A theme stored under any other type is kept.
                if (hadStringValue) {
                    PrefsUtil.remove(context, "prefTheme");
                }
            }

            // Runs after the string check above, so an integer written to prefTheme here is never
            // deleted by that check in the same run.
            if (defaultPreferences.contains("prefAppTheme")) {
                boolean changeToInteger = false;
                for (final Map.Entry<String, ?> entry : defaultPreferences.getAll().entrySet()) {
                    if (entry.getKey().equals("prefAppTheme") && entry.getValue().getClass().equals(Integer.class)) {
                        changeToInteger = true;
                        break;
                    }
                }
                // Only an Integer prefAppTheme is remapped; a value of any other type is just
                // deleted below.
                if (changeToInteger) {
                    int oldValue = PrefsUtil.getInt(context, "prefAppTheme", 0);
                    // Shifts old values down one step: 3 becomes 2, 2 becomes 1 and 1 becomes 0; 0
                    // and any other number are kept as they are.
                    if (oldValue == 3) {
                        oldValue = 2;
                    } else if (oldValue == 2) {
                        oldValue = 1;
                    } else if (oldValue == 1) {
                        oldValue = 0;
                    }
                    PrefsUtil.putInt(context, "prefTheme", oldValue);
                }
                // Removed whatever its type, so a non-integer value is discarded without being
                // migrated.
                PrefsUtil.remove(context, "prefAppTheme");
            }

            final String autoSync = PrefsUtil.getString(context, "prefAutosync", null);
            // Only an all-digit string is converted; any other string stays under the old key.
            if (autoSync != null && TextUtils.isDigitsOnly(autoSync)) {
                int value = Integer.parseInt(autoSync);
                // Converts a one-based choice to zero-based and clamps it to 0..4, e.g. "3" gives
                // 2, "0" gives 0 and "9" gives 4.
                value -= 1;
                if (value < 0) {
                    value = 0;
                }
                if (value > 4) {
                    value = 4;
                }
                // Writing before removing means an interruption in between leaves both keys, and a
                // rerun simply converts again.
                PrefsUtil.putInt(context, "autosync", value);
                PrefsUtil.remove(context, "prefAutosync");
            }

            final String lockScreen = PrefsUtil.getString(context, "prefScreenLock", null);
            // Same conversion as auto-sync but clamped to 0..3, e.g. "5" becomes 4 and then 3.
            if (lockScreen != null && TextUtils.isDigitsOnly(lockScreen)) {
                int value = Integer.parseInt(lockScreen);
                value -= 1;
                if (value < 0) {
                    value = 0;
                }
                if (value > 3) {
                    value = 3;
                }
                PrefsUtil.putInt(context, "screenLock", value);
                PrefsUtil.remove(context, "prefScreenLock");
            }

            // A result of -1 is taken as no value: nothing is copied or removed, so a stored -1
            // stays under the old key.
            final int lockFaceSensitivity = PrefsUtil.getInt(context, "prefLockMovementSensitivity", -1);
            if (lockFaceSensitivity != -1) {
                PrefsUtil.putInt(context, "lockFaceSensitivity", lockFaceSensitivity);
                PrefsUtil.remove(context, "prefLockMovementSensitivity");
            }

            // The shake and wave settings below follow the same read, copy, then delete pattern
            // and keep the value unchanged.
            final int lockShakeCount = PrefsUtil.getInt(context, "prefLockShakeCount", -1);
            if (lockShakeCount != -1) {
                PrefsUtil.putInt(context, "lockShakeCount", lockShakeCount);
                PrefsUtil.remove(context, "prefLockShakeCount");
            }

            // Lock shake expiry keeps its stored number; only the key name changes.
            final int lockShakeExpiry = PrefsUtil.getInt(context, "prefLockShakeExpiry", -1);
            if (lockShakeExpiry != -1) {
                PrefsUtil.putInt(context, "lockShakeExpiry", lockShakeExpiry);
                PrefsUtil.remove(context, "prefLockShakeExpiry");
            }

            final int lockShakeStrength = PrefsUtil.getInt(context, "prefLockShakeStrength", -1);
            if (lockShakeStrength != -1) {
                PrefsUtil.putInt(context, "lockShakeStrength", lockShakeStrength);
                PrefsUtil.remove(context, "prefLockShakeStrength");
            }

            final int lockWaveCount = PrefsUtil.getInt(context, "prefLockWaveCount", -1);
            if (lockWaveCount != -1) {
                PrefsUtil.putInt(context, "lockWaveCount", lockWaveCount);
                PrefsUtil.remove(context, "prefLockWaveCount");
            }

            final int lockWaveExpiry = PrefsUtil.getInt(context, "prefLockWaveExpiry", -1);
            if (lockWaveExpiry != -1) {
                PrefsUtil.putInt(context, "lockWaveExpiry", lockWaveExpiry);
                PrefsUtil.remove(context, "prefLockWaveExpiry");
            }

            final String unlockScreen = PrefsUtil.getString(context, "prefScreenUnlock", null);
            // Same one-based to zero-based conversion as the lock screen, clamped to 0..3, e.g.
            // "1" gives 0.
            if (unlockScreen != null && TextUtils.isDigitsOnly(unlockScreen)) {
                int value = Integer.parseInt(unlockScreen);
                value -= 1;
                if (value < 0) {
                    value = 0;
                }
                if (value > 3) {
                    value = 3;
                }
                PrefsUtil.putInt(context, "screenUnlock", value);
                PrefsUtil.remove(context, "prefScreenUnlock");
            }

            // Unlock face sensitivity moves to unlockFaceSensitivity unchanged, and the old key
            // goes only after the copy.
            final int unlockFaceSensitivity = PrefsUtil.getInt(context, "prefUnlockMovementSensitivity", -1);
            if (unlockFaceSensitivity != -1) {
                PrefsUtil.putInt(context, "unlockFaceSensitivity", unlockFaceSensitivity);
                PrefsUtil.remove(context, "prefUnlockMovementSensitivity");
            }

            final int unlockShakeCount = PrefsUtil.getInt(context, "prefUnlockShakeCount", -1);
            if (unlockShakeCount != -1) {
                PrefsUtil.putInt(context, "unlockShakeCount", unlockShakeCount);
                PrefsUtil.remove(context, "prefUnlockShakeCount");
            }

            final int unlockShakeExpiry = PrefsUtil.getInt(context, "prefUnlockShakeExpiry", -1);
            if (unlockShakeExpiry != -1) {
                PrefsUtil.putInt(context, "unlockShakeExpiry", unlockShakeExpiry);
                PrefsUtil.remove(context, "prefUnlockShakeExpiry");
            }

            final int unlockShakeStrength = PrefsUtil.getInt(context, "prefUnlockShakeStrength", -1);
            if (unlockShakeStrength != -1) {
                PrefsUtil.putInt(context, "unlockShakeStrength", unlockShakeStrength);
                PrefsUtil.remove(context, "prefUnlockShakeStrength");
            }

            final int unlockWaveCount = PrefsUtil.getInt(context, "prefUnlockWaveCount", -1);
            if (unlockWaveCount != -1) {
                PrefsUtil.putInt(context, "unlockWaveCount", unlockWaveCount);
                PrefsUtil.remove(context, "prefUnlockWaveCount");
            }

            final int unlockWaveExpiry = PrefsUtil.getInt(context, "prefUnlockWaveExpiry", -1);
            if (unlockWaveExpiry != -1) {
                PrefsUtil.putInt(context, "unlockWaveExpiry", unlockWaveExpiry);
                PrefsUtil.remove(context, "prefUnlockWaveExpiry");
            }
        }
        // Returns null in every case; the task has no result, only side effects on the stored
        // preferences.
        return null;
    }
}
