/*
 * Routes every tap on the main screen's controls to the matching action in MainActivity. onClick
 * compares the clicked view by identity against the activity's public view fields in a fixed
 * else-if chain. Only the first match acts, and a view that matches none does nothing. Each branch
 * opens a screen with an explicit Intent, calls one of the activity's run...Task methods, or shows
 * one of its dialogs. Several branches first store a toggle's state in preferences or set an
 * AppState value before the task runs, and above API 22 the permission-gated branches stop when
 * activity.permissionHelper returns false.
 */
package tree;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;

import au.com.lorsaro.droidsetfree.CallActivity;
import au.com.lorsaro.droidsetfree.DeviceActivity;
import au.com.lorsaro.droidsetfree.MainActivity;
import au.com.lorsaro.droidsetfree.R;
import au.com.lorsaro.droidsetfree.RingerModeActivity;
import au.com.lorsaro.droidsetfree.ScreenBrightnessActivity;
import au.com.lorsaro.droidsetfree.ScreenTimeoutActivity;
import au.com.lorsaro.droidsetfree.SystemActivity;
import au.com.lorsaro.droidsetfree.VolumeActivity;

public class MainClickListener implements View.OnClickListener
{
    /**
     * Every branch works through this activity's view fields, context, permission lists and task
     * methods; it is set once in the constructor.
     */
    public final MainActivity activity;

    public MainClickListener(MainActivity activity)
    {
        this.activity = activity;
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v)
    {
        if (v == activity.autoAnswerButton)
        {

            if (ApiLevel.isAboveApi22())
            {

                // When auto-answer is on, CallActivity opens only after the answer-call permission
                // check passes; when it is off, the screen opens with no check at all.
                if (AutoAnswerManager.isAutoAnswerCallEnabled(activity.context))
                {

                    // If this check returns false, the click ends without opening any screen.
                    if (activity.permissionHelper.checkPermissions(activity,
                            activity.context,
                            2,
                            activity.answerCallPermissions))
                    {

                        // The call screen opens whether or not this second check passes
                        if (ApiLevel.isAboveApi25())
                        {

                            if (activity.permissionHelper.checkPermissions(activity,
                                    activity.context,
                                    1,
                                    activity.contactsPhonePermissions))
                            {
                                activity.context.startActivity(
                                        new Intent(activity.context, CallActivity.class));
                                // Returning here stops the start call below from opening
                                // CallActivity a second time.
                                return;
                            }
                        }

                        activity.context.startActivity(
                                new Intent(activity.context, CallActivity.class));
                    }
                }

                else
                {
                    activity.context.startActivity(
                            new Intent(activity.context, CallActivity.class));
                }
            }

            else
            {
                activity.context.startActivity(
                        new Intent(activity.context, CallActivity.class));
            }
        }

        else if (v == activity.bluetoothToggle)
        {
            // Stores the toggle's checked state at click time, written before runBluetoothTask
            // runs.
            PrefsUtil.putBoolean(activity.context, activity.context.getString(R.string.code_bluetooth_previous_state),
                    activity.bluetoothToggle.isChecked());

            activity.runBluetoothTask();
        }

        else if (v == activity.deviceButton)
        {
            if (ApiLevel.isAboveApi22())
            {
                // The phone-state permission is asked for only when no default device is stored.
                // getInt yields -1 for a missing key, so a stored value such as 0 opens
                // DeviceActivity directly.
                if (PrefsUtil.getInt(activity.context, activity.context.getString(R.string.code_device_default), -1) == -1)
                {
                    if (activity.permissionHelper.checkPermissions(activity,
                            activity.context,
                            3,
                            activity.phoneStatePermissions))
                    {
                        activity.context.startActivity(
                                new Intent(activity.context, DeviceActivity.class));
                    }
                }

                else
                {
                    activity.context.startActivity(
                            new Intent(activity.context, DeviceActivity.class));
                }
            }

            else
            {
                activity.context.startActivity(
                        new Intent(activity.context, DeviceActivity.class));
            }
        }

        else if (v == activity.gpsToggle)
        {
            // Resets the toggle to the real GPS state, undoing the checked change the tap itself
            // made; the choice dialog decides any actual change.
            activity.gpsToggle.setChecked(GpsUtils.isGpsEnabled(activity.context));

            // The location permission is requested only when hasGpsMethod is true; otherwise
            // showGpsChoiceDialog runs unchecked.
            if (GpsUtils.hasGpsMethod(activity.context))
            {

                if (ApiLevel.isAboveApi22())
                {

                    if (activity.permissionHelper.checkPermissions(activity,
                            activity.context,
                            4,
                            activity.locationPermissions))
                    {
                        activity.showGpsChoiceDialog();
                    }
                }

                else
                {
                    activity.showGpsChoiceDialog();
                }
            }

            else
            {
                activity.showGpsChoiceDialog();
            }
        }

        else if (v == activity.networkToggle)
        {
            PrefsUtil.putBoolean(activity.context, activity.context.getString(R.string.code_network_previous_state),
                    activity.networkToggle.isChecked());

            // The toggle now shows the opposite of the value just stored, even when the permission
            // check below fails and runMobileDataTask never runs.
            activity.networkToggle.setChecked(!activity.networkToggle.isChecked());

            if (ApiLevel.isAboveApi22())
            {

                if (activity.permissionHelper.checkPermissions(activity,
                        activity.context,
                        5,
                        activity.phoneStatePermissions))
                {
                    activity.runMobileDataTask();
                }
            }

            else
            {
                activity.runMobileDataTask();
            }
        }

        else if (v == activity.planeToggle)
        {
            // Raised before runAirplaneModeTask runs: NotificationTask words the next airplane mode
            // report as the app's own change, then clears it.
            AppState.notifyFlag = true;

            // The toggle is set back to the real airplane mode state here, before
            // runAirplaneModeTask runs.
            activity.planeToggle.setChecked(AirplaneMode.isAirplaneModeOn(activity.context));

            activity.runAirplaneModeTask();
        }

        else if (v == activity.ringerButton)
        {
            activity.context.startActivity(
                    new Intent(activity.context, RingerModeActivity.class));
        }

        else if (v == activity.rotateToggle)
        {
            activity.runRotateTask();
        }

        else if (v == activity.brightnessButton)
        {
            activity.context.startActivity(
                    new Intent(activity.context, ScreenBrightnessActivity.class));
        }

        else if (v == activity.screenLockButton)
        {
            // This is the only branch that checks for a null context; when ApiLevel.isAboveApi7 is
            // false, the tap does nothing.
            if (activity.context != null && ApiLevel.isAboveApi7())
            {
                try
                {
                    if (DeviceAdmin.isAdminActive(activity.context))
                    {
                        activity.showDeviceAdminScreenLockDialog();
                    }

                    else
                    {
                        // Without an active device admin, the admin dialog is shown in place of
                        // the screen lock dialog.
                        MainActivity.showDeviceAdminDialog(activity, 1102);
                    }
                }

                catch (Exception e)
                {
                    // Any exception from the admin check or the dialogs shows the unsupported
                    // message, then logs the exception under MainActivity.TAG through a new
                    // StringBuilder that is not kept.
                    MainActivity.showUnsupportedMessage(activity);
                    TextHelper.appendErrorAndLog(new StringBuilder(), "Exception: ", e, MainActivity.TAG);
                }
            }
        }

        else if (v == activity.timeoutButton)
        {
            activity.context.startActivity(
                    new Intent(activity.context, ScreenTimeoutActivity.class));
        }

        else if (v == activity.securityButton)
        {
            if (ApiLevel.isAboveApi7())
            {
                // Unlike the screen lock branch, this branch has no try block, so an exception
                // from the admin check or the dialogs reaches the caller.
                if (DeviceAdmin.isAdminActive(activity.context))
                {
                    activity.showScreenLockSecurityDialog();
                }

                else
                {
                    MainActivity.showDeviceAdminDialog(activity, 1407);
                }
            }
        }

        else if (v == activity.syncToggle)
        {
            PrefsUtil.putBoolean(activity.context, activity.context.getString(R.string.code_autosync_previous_state),
                    true);

            // The target is the inverse of the current master sync setting, read before
            // runSyncTask runs.
            AppState.syncEnabled = !AutoSyncUtil.isMasterSyncEnabled();

            activity.runSyncTask();

            // Reset only after runSyncTask returns.
            AppState.profileThreadState = 0;
        }

        else if (v == activity.systemButton)
        {
            activity.context.startActivity(
                    new Intent(activity.context, SystemActivity.class));
        }

        else if (v == activity.volumeButton)
        {
            activity.context.startActivity(
                    new Intent(activity.context, VolumeActivity.class));
        }

        else if (v == activity.usbTetherToggle)
        {
            // Like rotateToggle, this runs with no permission check and no stored previous state.
            activity.runUsbTetherTask();
        }

        else if (v == activity.wifiToggle)
        {
            // Same pattern as the Bluetooth toggle: the checked state at click time is stored
            // before runWifiStateTask runs.
            PrefsUtil.putBoolean(activity.context, activity.context.getString(R.string.code_wifi_previous_state),
                    activity.wifiToggle.isChecked());

            activity.runWifiStateTask();
        }
    }
}
