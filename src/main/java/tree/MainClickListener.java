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

/**
 * Routes every click on the main screen to one action. It compares the clicked view against the
 * activity's own view fields, so a view not held in one of those fields is ignored.
 */
public class MainClickListener implements View.OnClickListener
{
    public final MainActivity activity;

    public MainClickListener(MainActivity activity)
    {
        this.activity = activity;
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v)
    {
        // Views are compared by reference, and only the first matching branch runs.
        if (v == activity.btnCall)
        {

            // Below this level the call screen opens with no permission check at all.
            if (ApiLevel.isAboveApi22())
            {

                // With auto answer off, the call screen opens without asking for the answer
                // permissions.
                if (AutoAnswerManager.isAutoAnswerCallEnabled(activity.context))
                {

                    // If these permissions are not granted, no screen opens on this click.
                    if (activity.permissionManager.checkPermissions(activity,
                            activity.context,
                            2,
                            activity.callAnswerPermissions))
                    {

                        // The call screen opens whether or not this second check passes
                        if (ApiLevel.isAboveApi25())
                        {

                            if (activity.permissionManager.checkPermissions(activity,
                                    activity.context,
                                    1,
                                    activity.callPhonePermissions))
                            {
                                activity.context.startActivity(
                                        new Intent(activity.context, CallActivity.class));
                                // Without this return the start call below would also run and open
                                // the call screen a second time.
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

        else if (v == activity.toggleBluetooth)
        {
            // Stores the toggle's checked state at click time, written before changeBluetooth
            // runs.
            PrefsUtil.putBoolean(activity.context, activity.context.getString(R.string.code_bluetooth_previous_state),
                    activity.toggleBluetooth.isChecked());

            activity.changeBluetooth();
        }

        else if (v == activity.btnDevice)
        {
            if (ApiLevel.isAboveApi22())
            {
                // -1 is the default returned when no device default is stored. Only in that case
                // is the phone state permission checked before opening.
                if (PrefsUtil.getInt(activity.context, activity.context.getString(R.string.code_device_default), -1) == -1)
                {
                    if (activity.permissionManager.checkPermissions(activity,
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

        else if (v == activity.toggleGps)
        {
            // Replaces whatever state the click gave the toggle with the real GPS state, before
            // any change is attempted.
            activity.toggleGps.setChecked(GpsUtils.isGpsEnabled(activity.context));

            // The location permission is requested only when hasGpsMethod is true; otherwise
            // changeGps runs unchecked.
            if (GpsUtils.hasGpsMethod(activity.context))
            {

                if (ApiLevel.isAboveApi22())
                {

                    if (activity.permissionManager.checkPermissions(activity,
                            activity.context,
                            4,
                            activity.locationPermissions))
                    {
                        activity.changeGps();
                    }
                }

                else
                {
                    activity.changeGps();
                }
            }

            else
            {
                activity.changeGps();
            }
        }

        else if (v == activity.toggleNetwork)
        {
            // Saved before the next line flips the toggle, so the stored value is the state before
            // the flip.
            PrefsUtil.putBoolean(activity.context, activity.context.getString(R.string.code_network_previous_state),
                    activity.toggleNetwork.isChecked());

            // The toggle now shows the opposite of the value just stored, even when the permission
            // check below fails and changeNetwork never runs.
            activity.toggleNetwork.setChecked(!activity.toggleNetwork.isChecked());

            if (ApiLevel.isAboveApi22())
            {

                if (activity.permissionManager.checkPermissions(activity,
                        activity.context,
                        5,
                        activity.phoneStatePermissions))
                {
                    activity.changeNetwork();
                }
            }

            else
            {
                activity.changeNetwork();
            }
        }

        else if (v == activity.toggleAirplaneMode)
        {
            // Raised before the toggle is reset and changeAirplaneMode runs, so both steps see it
            // set.
            AppState.airplaneModeChanging = true;

            // Shows the real airplane mode state rather than the state the click gave the toggle.
            activity.toggleAirplaneMode.setChecked(AirplaneMode.isAirplaneModeOn(activity.context));

            activity.changeAirplaneMode();
        }

        else if (v == activity.btnRingerMode)
        {
            activity.context.startActivity(
                    new Intent(activity.context, RingerModeActivity.class));
        }

        else if (v == activity.btnSilent)
        {
            activity.changeSilentMode();
        }

        else if (v == activity.btnBrightness)
        {
            activity.context.startActivity(
                    new Intent(activity.context, ScreenBrightnessActivity.class));
        }

        else if (v == activity.btnLock)
        {
            // A null context or a level not above 7 makes this click do nothing.
            if (activity.context != null && ApiLevel.isAboveApi7())
            {
                try
                {
                    if (DeviceAdmin.isAdminActive(activity.context))
                    {
                        activity.lockScreen();
                    }

                    else
                    {
                        // The lock and admin buttons pass different numbers, 1102 and 1407, when
                        // requesting device admin.
                        activity.requestDeviceAdmin(1102);
                    }
                }

                catch (Exception e)
                {
                    // Runs before logging, for any exception thrown by the admin check, the lock
                    // or the request.
                    activity.onLockFailed();
                    TextHelper.logException(new StringBuilder(), "Exception: ", e, MainActivity.TAG);
                }
            }
        }

        else if (v == activity.btnScreenTimeout)
        {
            activity.context.startActivity(
                    new Intent(activity.context, ScreenTimeoutActivity.class));
        }

        else if (v == activity.btnAdmin)
        {
            if (ApiLevel.isAboveApi7())
            {
                if (DeviceAdmin.isAdminActive(activity.context))
                {
                    activity.runAdminAction();
                }

                else
                {
                    activity.requestDeviceAdmin(1407);
                }
            }
        }

        else if (v == activity.toggleAutoSync)
        {
            // Stores true whatever the toggle shows.
            PrefsUtil.putBoolean(activity.context, activity.context.getString(R.string.code_autosync_previous_state),
                    true);

            // The target is the inverse of the current master sync setting, read before
            // changeAutoSync runs.
            AppState.autoSyncTargetState = !AutoSyncUtil.isMasterSyncEnabled();

            activity.changeAutoSync();

            // Reset only after changeAutoSync returns.
            AppState.profileThreadState = 0;
        }

        else if (v == activity.btnSystem)
        {
            activity.context.startActivity(
                    new Intent(activity.context, SystemActivity.class));
        }

        else if (v == activity.btnVolume)
        {
            activity.context.startActivity(
                    new Intent(activity.context, VolumeActivity.class));
        }

        else if (v == activity.featureToggle)
        {
            activity.changeFeatureState();
        }

        else if (v == activity.toggleWifi)
        {
            PrefsUtil.putBoolean(activity.context, activity.context.getString(R.string.code_wifi_previous_state),
                    activity.toggleWifi.isChecked());

            activity.changeWifi();
        }
    }
}
