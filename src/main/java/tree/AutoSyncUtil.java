package tree;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncInfo;

import au.com.lorsaro.droidsetfree.R;

import java.util.ArrayList;

/**
 * Manage auto sync settings.
 */
public final class AutoSyncUtil {

    /**
     * The logging tag.
     */
    public static final String TAG = ClassNames.getSimpleClassName(AutoSyncUtil.class);

    /**
     * Gets whether the application should auto sync.
     *
     * @param context The required context.
     * @return True if auto sync option is enabled, mobile network or WiFi is enabled and OK to sync.
     */
    public static boolean shouldSync(final Context context) {
        boolean syncPermitted = false;
        // Missing preferences count as option 0.
        int autoSync = PrefsUtil.getInt(context, context.getString(R.string.code_autosync), 0);

        // && binds tighter than ||, so each line is one option. 0 needs Wi-Fi on. 1 needs a
        // network connection. 2 and 3 add the autosync option check to those. Any other value
        // gives false.
        if (autoSync == 0 && WifiUtils.isWifiOn(context)
                || autoSync == 1 && TelephonyUtil.isNetworkConnected(context)
                || autoSync == 2 && PrefsUtil.isAutoSyncOptionEnabled(context) && WifiUtils.isWifiOn(context)
                || autoSync == 3 && PrefsUtil.isAutoSyncOptionEnabled(context)
                && TelephonyUtil.isNetworkConnected(context)) {
            syncPermitted = true;
        }

        return syncPermitted;
    }

    /**
     * Gets whether autosync option is set 0-3.
     *
     * @param context The required context.
     * @return True if autosync option is valid.
     */
    public static boolean isAutoSyncSettingValid(final Context context) {
        // The range is 0 to 3 inclusive. Since the default is 0, an unset preference counts as
        // valid.
        return PrefsUtil.getInt(context, context.getString(R.string.code_autosync), 0) >= 0
                && PrefsUtil.getInt(context, context.getString(R.string.code_autosync), 0) <= 3;
    }

    /**
     * Gets whether the autosync option depends on the mobile network.
     *
     * @param context The required context.
     * @return True if the autosync option is 1 or 3.
     */
    public static boolean usesNetworkSync(final Context context) {
        int autoSyncOption = PrefsUtil.getInt(context, context.getString(R.string.code_autosync), 0);
        // For options 0 to 3 this is the complement of usesWifiSync. Values outside that range
        // give false in both.
        return autoSyncOption == 1 || autoSyncOption == 3;
    }

    /**
     * Gets whether the autosync option depends on Wi-Fi.
     *
     * @param context The required context.
     * @return True if the autosync option is 0 or 2.
     */
    public static boolean usesWifiSync(final Context context) {
        int autoSyncOption = PrefsUtil.getInt(context, context.getString(R.string.code_autosync), 0);
        // For options 0 to 3 this is the complement of usesNetworkSync.
        return autoSyncOption == 0 || autoSyncOption == 2;
    }

    /**
     * Attempts to do sync any preferences pending. Does not fire unsyncable accounts.
     *
     * @param context The required context.
     * @return A list of any pending sync tasks that were fired.
     */
    @SuppressLint("NewApi")
    public static ArrayList<String> restartPendingSyncs(final Context context) {
        String syncState;
        SyncInfo syncInfo;

        ArrayList<String> pendingSyncs = new ArrayList<>();

        // On API 7 and below, the list is always empty.
        if (ApiLevel.isAboveApi7()) {
            try {
                if (ApiLevel.isAboveApi10()) {
                    // Above API 10 every current sync is visited. Older levels have only the
                    // single current sync.
                    for (SyncInfo currentSync : ContentResolver.getCurrentSyncs()) {
                        if (currentSync != null) {
                            if (isSyncable(currentSync)) {
                                // Automatic sync is switched on for each syncable account before
                                // its pending state is checked.
                                ContentResolver.setSyncAutomatically(currentSync.account, currentSync.authority, true);

                                if (ContentResolver.isSyncPending(currentSync.account, currentSync.authority)) {
                                    syncState = AutoSyncUtil.getAutoSyncStateText(context);
                                    // Each entry is the state text followed by the account
                                    // description from describeSync.
                                    pendingSyncs.add(syncState + describeSync(context, currentSync));
                                }
                            }
                        }
                    }
                } else {
                    syncInfo = ContentResolver.getCurrentSync();
                    if (syncInfo != null) {
                        if (isSyncable(syncInfo)) {
                            ContentResolver.setSyncAutomatically(syncInfo.account, syncInfo.authority, true);

                            if (ContentResolver.isSyncPending(syncInfo.account, syncInfo.authority)) {
                                syncState = AutoSyncUtil.getAutoSyncStateText(context);
                                pendingSyncs.add(syncState + describeSync(context, syncInfo));
                            }
                        }
                    }
                }
            } catch (NoSuchMethodError ex) {
                LogHelper.logMessage(TAG, LogHelper.getCallerLocation()
                        + "NoSuchMethodError: " + ex.fillInStackTrace());
            }
        }

        return pendingSyncs;
    }

    /**
     * Gets the current autosync state text.
     *
     * @param context The required context.
     * @return The current autosync state text, or null if the option is not 0-3.
     */
    public static String getAutoSyncStateText(final Context context) {
        String autoSyncState = null;
        // The options match shouldSync, but each also needs master sync on to report "on". Values
        // outside 0 to 3 return null.
        int autoSync = PrefsUtil.getInt(context, context.getString(R.string.code_autosync), 0);

        if (autoSync == 0) {
            if (WifiUtils.isWifiOn(context) && ContentResolver.getMasterSyncAutomatically()) {
                autoSyncState = context.getString(R.string.autosync_state_on_by_wifi);
            } else {
                autoSyncState = context.getString(R.string.autosync_state_off_by_wifi);
            }
        } else if (autoSync == 1) {
            if (TelephonyUtil.isNetworkConnected(context) && ContentResolver.getMasterSyncAutomatically()) {
                autoSyncState = context.getString(R.string.autosync_state_on_by_network);
            } else {
                autoSyncState = context.getString(R.string.autosync_state_off_by_network);
            }
        } else if (autoSync == 2) {
            if (PrefsUtil.isAutoSyncOptionEnabled(context) && WifiUtils.isWifiOn(context)
                    && ContentResolver.getMasterSyncAutomatically()) {
                autoSyncState = context.getString(R.string.autosync_state_on_by_wifi);
            } else {
                autoSyncState = context.getString(R.string.autosync_state_off_by_wifi);
            }
        } else if (autoSync == 3) {
            if (PrefsUtil.isAutoSyncOptionEnabled(context) && TelephonyUtil.isNetworkConnected(context)
                    && ContentResolver.getMasterSyncAutomatically()) {
                autoSyncState = context.getString(R.string.autosync_state_on_by_network);
            } else {
                autoSyncState = context.getString(R.string.autosync_state_off_by_network);
            }
        }

        return autoSyncState;
    }

    /**
     * Gets the current autosync option setting.
     *
     * @param context The required context.
     * @return The current autosync option setting.
     */
    public static int getAutoSyncSetting(final Context context) {
        return PrefsUtil.getInt(context, context.getString(R.string.code_autosync), 0);
    }

    /**
     * Attempts to cancel any running sync tasks. Does not cancel unsyncable accounts.
     *
     * @param context The required context.
     * @return A list of sync descriptions for the cancelled sync applications.
     */
    @SuppressLint("NewApi")
    public static ArrayList<String> cancelActiveSyncs(final Context context) {
        SyncInfo syncInfo;
        String syncState;

        ArrayList<String> activeSyncs = new ArrayList<>();

        if (ApiLevel.isAboveApi7()) {
            try {
                if (ApiLevel.isAboveApi10()) {
                    // Only syncs that are both syncable and active are cancelled and listed.
                    for (SyncInfo currentSync : ContentResolver.getCurrentSyncs()) {
                        if (currentSync != null
                                && isSyncable(currentSync)
                                && ContentResolver.isSyncActive(currentSync.account, currentSync.authority)) {
                            ContentResolver.cancelSync(currentSync.account, currentSync.authority);
                            syncState = AutoSyncUtil.getAutoSyncStateText(context);
                            activeSyncs.add(syncState + describeSync(context, currentSync));
                        }
                    }
                } else {
                    syncInfo = ContentResolver.getCurrentSync();
                    if (syncInfo != null
                            && isSyncable(syncInfo)
                            && ContentResolver.isSyncActive(syncInfo.account, syncInfo.authority)) {
                        ContentResolver.cancelSync(syncInfo.account, syncInfo.authority);
                        syncState = AutoSyncUtil.getAutoSyncStateText(context);
                        activeSyncs.add(syncState + describeSync(context, syncInfo));
                    }
                }

                // Master sync is turned off after cancelling, even when nothing was active.
                ContentResolver.setMasterSyncAutomatically(false);
            } catch (NoSuchMethodError ex) {
                LogHelper.logMessage(TAG, LogHelper.getCallerLocation()
                        + "NoSuchMethodError: " + ex.fillInStackTrace());
            }
        }

        return activeSyncs;
    }

    /**
     * Gets whether an account is capable of sync actions.
     *
     * @param syncInfo The required SyncInfo to check.
     * @return True if the account can invoke a sync action.
     */
    @SuppressLint("NewApi")
    public static boolean isSyncable(final SyncInfo syncInfo) {
        // getIsSyncable returns a positive value for syncable, 0 for not syncable and a negative
        // value for unknown. Only positive values count.
        return ContentResolver.getIsSyncable(syncInfo.account, syncInfo.authority) > 0;
    }

    /**
     * Describes a sync account.
     *
     * @param context The required context.
     * @param syncInfo The required SyncInfo to check.
     * @return The description of a sync account.
     */
    @SuppressLint("NewApi")
    public static String describeSync(final Context context, final SyncInfo syncInfo) {
        // The description starts with a line break so it can follow the state text directly.
        return AppState.lineBreak + context.getString(R.string.autosync_account_name) + ": "
                + syncInfo.account.name + AppState.lineBreak + context.getString(R.string.autosync_authority)
                + ": " + syncInfo.authority;
    }

    /**
     * Gets whether master sync is enabled.
     *
     * @return True if master sync is enabled.
     */
    public static boolean isMasterSyncEnabled() {
        return ContentResolver.getMasterSyncAutomatically();
    }

    /**
     * Updates the master sync state when the autosync option is valid.
     * <p>
     * If the option permits syncing, turns master sync on; otherwise toggles master sync.
     * </p>
     */
    public static void toggleMasterSync(final Context context) {
        // An option outside 0 to 3 leaves master sync untouched.
        if (AutoSyncUtil.isAutoSyncSettingValid(context)) {
            if (shouldSync(context)) {
                // When syncing is permitted, master sync is set on.
                ContentResolver.setMasterSyncAutomatically(AutoSyncUtil.shouldSync(context));
            } else {
                // Otherwise the current master sync state is flipped, so repeated calls alternate
                // it.
                boolean syncSetting = ContentResolver.getMasterSyncAutomatically();
                ContentResolver.setMasterSyncAutomatically(!syncSetting);
            }
        }
    }

    /**
     * Gets a readable description of the master sync state.
     *
     * @param context The required context.
     * @param enabled The master sync state to check.
     * @return A readable description of the master sync state.
     */
    public static String getMasterSyncStateText(final Context context, final boolean enabled) {
        String masterSyncState;

        if (enabled) {
            masterSyncState = AppState.externalLabels ? context.getString(R.string.autosync_state_on_external)
                    : context.getString(R.string.autosync_state_on);
        } else {
            masterSyncState = AppState.externalLabels ? context.getString(R.string.autosync_state_off_external)
                    : context.getString(R.string.autosync_state_off);
        }

        return masterSyncState;
    }

    /**
     * Gets a description of the autosync option.
     *
     * @param context The required context.
     * @param autoSync The identifier for the required option.
     * @return The user readable setting.
     */
    public static String getAutoSyncOptionText(final Context context, final int autoSync) {
        // Values outside 0 to 3 keep the manual text. Option index 0 maps to autosync_option_1, so
        // for example 2 gives autosync_option_3.
        String autoSyncText = context.getString(R.string.autosync_report_manual);

        if (autoSync == 0) {
            autoSyncText = context.getString(R.string.autosync_option_1);
        } else if (autoSync == 1) {
            autoSyncText = context.getString(R.string.autosync_option_2);
        } else if (autoSync == 2) {
            autoSyncText = context.getString(R.string.autosync_option_3);
        } else if (autoSync == 3) {
            autoSyncText = context.getString(R.string.autosync_option_4);
        }

        // Validity is checked on the stored setting, not on the autoSync argument.
        if (AutoSyncUtil.isAutoSyncSettingValid(context)) {
            autoSyncText = String.format(context.getString(R.string.autosync_report), autoSyncText);
        }

        return autoSyncText;
    }
}
