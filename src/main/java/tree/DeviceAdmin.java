/*
 * Wraps the platform device policy service around this app's device-administration receiver. It
 * builds the receiver component, checks, activates and removes the admin, locks the screen, reads
 * failed unlock attempts into AppState, and builds result text from those values. Each policy call
 * is gated on API level above 7; below that, the methods return null, false or 0, or do nothing.
 * Separate helpers build or open the lock settings screen, run a stored unlock command through
 * RootShell, and end the process.
 */
package tree;

import android.annotation.SuppressLint;
import android.app.admin.DeviceAdminInfo;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import au.com.lorsaro.droidsetfree.R;
import au.com.lorsaro.droidsetfree.receiver.DeviceAdministrationReceiver;
import au.com.lorsaro.droidsetfree.util.ApplicationUtil;

import java.util.List;

public class DeviceAdmin {

    public static final String TAG = ClassNames.getSimpleClassName(DeviceAdmin.class);

    /**
     * Returns null on API 7 and below. Every caller here checks for null before building intents
     * or making policy calls.
     */
    public static ComponentName getAdminComponent(Context context) {
        ComponentName devAdminReceiverComponent = null;

        if (ApiLevel.isAboveApi7()) {
            devAdminReceiverComponent = new ComponentName(context, DeviceAdministrationReceiver.class);
        }

        return devAdminReceiverComponent;
    }

    /**
     * Both branches set true whenever a policy manager is returned. On API above 7, the result
     * therefore depends only on getDevicePolicyManager being non-null.
     */
    @SuppressLint("InlinedApi")
    public static boolean hasDeviceAdmin(Context context) {

        boolean hasAdmin = false;

        if (ApiLevel.isAboveApi7()) {
            if (getDevicePolicyManager(context) != null && ApiLevel.isAboveApi18() && AdminSupport.isSupported(context)) {
                hasAdmin = true;
            } else if (getDevicePolicyManager(context) != null) {
                hasAdmin = true;
            }
        }

        return hasAdmin;
    }

    /**
     * Locks only while this app's admin is active. From API 11 it also requires the force-lock
     * policy to be granted, while older levels call lockNow directly. A SecurityException is
     * logged and swallowed, so the caller gets no sign that locking failed.
     */
    @SuppressLint("NewApi")
    public static void lockScreen(Context context) {

        if (!ApiLevel.isAboveApi7()) {
            return;
        }

        try {

            ComponentName adminComponent = getAdminComponent(context);

            if (adminComponent != null) {
                DevicePolicyManager policyManager = getDevicePolicyManager(context);

                if (policyManager != null && isAdminActive(context)) {
                    if (ApiLevel.isAboveApi10()) {
                        if (policyManager.hasGrantedPolicy(adminComponent, DeviceAdminInfo.USES_POLICY_FORCE_LOCK)) {
                            policyManager.lockNow();
                        }
                    } else {
                        policyManager.lockNow();
                    }
                }
            }

        } catch (SecurityException exSecurity) {
            LogHelper.logMessage(TAG, LogHelper.getCallerLocation() + "SecurityException: " + exSecurity.fillInStackTrace());
        }
    }

    /**
     * Only stored actions 1 and 2 count as set; 0, a missing value or anything else runs nothing.
     * The action minus one selects the command list, so 2 reads list 1. The entry at index 1 of
     * that list is passed with -c to RootShell. A one-entry list throws at get(1), and the catch
     * logs that failure like any other.
     */
    public static void runUnlockCommand(final Context context) {

        final int selection = PrefsUtil.getInt(context, context.getString(R.string.code_unlock_action), 0);

        boolean commandSet = false;

        if (selection > 0 && selection <= 2) {
            commandSet = true;
        }

        if (commandSet) {

            List<String> commands = PrefsUtil.getCommands(context, (PrefsUtil.getInt(context, context.getString(R.string.code_unlock_action), 0) - 1));

            if (commands.size() > 0) {
                try {
                    RootShell.runSuCommandWithArgs("-c", commands.get(1));
                } catch (Exception e) {
                    TextHelper.appendErrorAndLog(new StringBuilder(), "Exception: ", e, TAG);
                }
            }
        }
    }

    /**
     * Returns null on API 7 and below, which is why every caller tests the result before use.
     */
    @SuppressLint("NewApi")
    public static DevicePolicyManager getDevicePolicyManager(Context context) {

        DevicePolicyManager devicePolicyManager = null;

        if (ApiLevel.isAboveApi7()) {
            devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        }

        return devicePolicyManager;
    }

    /**
     * Checks in this order. If the admin is not active, it returns the request text. If the
     * adminActive argument is true, it returns changed or unchanged status text with a period
     * appended. Otherwise it returns the failure text when failed attempts are above zero. Because
     * the live admin check comes first, the adminActive argument matters only when the admin is
     * active. It returns null on API 7 and below, and when the admin is active, the flag is false
     * and no failed attempts are recorded.
     */
    public static String getAdminResultText(final Context context, final boolean adminActive, final boolean lockStatusChanged) {
        String adminActiveText = null;

        if (ApiLevel.isAboveApi7()) {

            if (!isAdminActive(context)) {

                adminActiveText = context.getString(R.string.device_admin_request);

            } else if (adminActive) {

                adminActiveText = TextHelper.concat(lockStatusChanged ? context.getString(R.string.device_admin_screen_lock_status_changed)
                        : context.getString(R.string.device_admin_screen_lock_status_unchanged), ".");

            } else if (AppState.failedPasswordAttempts > 0) {

                // AppState.failedPasswordAttempts is filled by refreshFailedPasswordAttempts. A
                // count of 3 is inserted into the template as the string "3".
                adminActiveText = String.format(context.getString(R.string.device_admin_screen_lock_fail), String.valueOf(AppState.failedPasswordAttempts));

            }
        }

        return adminActiveText;
    }

    /**
     * Acts only on API 24 and above on a rooted device. It builds a shell command that names the
     * settings lock activity and runs it through runSuCommand. If that returns false it throws;
     * otherwise it runs the command again with -c. Any exception is logged and rethrown, so
     * callers must handle failure. On lower levels, or without root, it returns without doing
     * anything.
     */
    public static void openLockSettings() throws Exception {

        String lockActivityPath;

        try {
            if (ApiLevel.isAboveApi23()) {

                if (RootShell.isRooted()) {

                    lockActivityPath = IntegrityChecker.decodeOctal(IntegrityChecker.shiftCodes("162,176,61,184,185,162,183,185,61,76,177", false)) + " com.android.settings/com.android.settings.ChooseLockGeneric";

                    if (!RootShell.runSuCommand(lockActivityPath)) {

                        throw new Exception();
                    }

                    RootShell.runSuCommandWithArgs("-c", lockActivityPath);
                }
            }
        } catch (Exception e) {
            TextHelper.appendErrorAndLog(new StringBuilder(), "Exception: ", e, TAG);
            throw e;
        }
    }

    /**
     * This two-argument overload picks success or failure text from the flag alone, without asking
     * the platform.
     */
    public static String getAdminResultText(final Context context, final boolean adminActive) {

        String adminResultText = context.getString(R.string.device_admin_fail);

        if (adminActive) {

            adminResultText = context.getString(R.string.device_admin_success);
        }

        return adminResultText;
    }

    /**
     * Returns null unless the settings lock activity exists. On API 7 the intent targets the
     * pattern chooser instead. On API 6 and below it carries no component. NEW_TASK lets a context
     * that is not an activity start it.
     */
    public static Intent createLockSettingsIntent(final Context context) {

        Intent intent = null;

        if (ApplicationUtil.isActivityAvailable(context, "com.android.settings", "com.android.settings.ChooseLockGeneric")) {

            intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (ApiLevel.isApi7()) {

                intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.ChooseLockPattern"));

            } else if (ApiLevel.isAboveApi7()) {

                intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.ChooseLockGeneric"));
            }
        }

        return intent;
    }

    /**
     * Returns false on API 7 and below, or when no policy manager is returned. Otherwise it asks
     * the platform about this app's receiver component.
     */
    @SuppressLint("NewApi")
    public static boolean isAdminActive(Context context) {
        boolean adminActive = false;

        if (ApiLevel.isAboveApi7() && getAdminComponent(context) != null) {
            final DevicePolicyManager devicePolicyManager = getDevicePolicyManager(context);

            if (devicePolicyManager != null) {
                adminActive = devicePolicyManager.isAdminActive(getAdminComponent(context));
            }
        }

        return adminActive;
    }

    /**
     * Deactivates the admin only while it is active; otherwise it does nothing.
     */
    @SuppressLint("NewApi")
    public static void removeDeviceAdmin(Context context) {

        if (!ApiLevel.isAboveApi7()) {
            return;
        }

        final ComponentName adminComponent = getAdminComponent(context);
        if (adminComponent != null && isAdminActive(context)) {
            final DevicePolicyManager devicePolicyManager = getDevicePolicyManager(context);
            if (devicePolicyManager != null) {
                devicePolicyManager.removeActiveAdmin(adminComponent);
            }
        }
    }

    /**
     * The asc preference is set to 1 before CleanupTask is started through AsyncTaskHelper.
     */
    public static void enableAscMode(final Context context) {
        PrefsUtil.putInt(context, context.getString(R.string.code_asc), 1);

        AsyncTaskHelper.executeTask(new CleanupTask(context));
    }

    /**
     * Builds the system request to activate this app's receiver, carrying the receiver component
     * and an explanation string. It returns null on API 7 and below; the caller must start the
     * intent.
     */
    @SuppressLint("InlinedApi")
    public static Intent createAddAdminIntent(final Context context) {

        Intent intent = null;

        if (ApiLevel.isAboveApi7() && getAdminComponent(context) != null) {

            intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, getAdminComponent(context));
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, context.getString(R.string.device_admin_activate));
            intent.putExtra("force-lock", DeviceAdminInfo.USES_POLICY_FORCE_LOCK);
        }

        return intent;
    }

    /**
     * While the admin is active, it updates AppState.failedPasswordAttempts and returns that
     * value. From API 11 the count is read only if the watch-login policy is granted; otherwise
     * the previously stored value is returned unchanged. It returns 0 on API 7 and below, when the
     * admin is inactive, or after a logged SecurityException, and in those cases the stored count
     * is not cleared.
     */
    @SuppressLint("NewApi")
    public static int refreshFailedPasswordAttempts(Context context) {

        if (!ApiLevel.isAboveApi7()) {
            return 0;
        }

        try {

            ComponentName adminComponent = getAdminComponent(context);

            if (adminComponent != null) {
                DevicePolicyManager policyManager = getDevicePolicyManager(context);

                if (policyManager != null && isAdminActive(context)) {
                    if (ApiLevel.isAboveApi10()) {
                        if (policyManager.hasGrantedPolicy(adminComponent, DeviceAdminInfo.USES_POLICY_WATCH_LOGIN)) {
                            AppState.failedPasswordAttempts = policyManager.getCurrentFailedPasswordAttempts();
                        }
                    } else {
                        AppState.failedPasswordAttempts = policyManager.getCurrentFailedPasswordAttempts();
                    }

                    return AppState.failedPasswordAttempts;
                }
            }

        } catch (SecurityException exSecurity) {
            LogHelper.logMessage(TAG, LogHelper.getCallerLocation() + "SecurityException: " + exSecurity.fillInStackTrace());
        }

        return 0;
    }

    /**
     * Kills the app's own process at once, so nothing after this call runs.
     */
    public static void killSelf() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
