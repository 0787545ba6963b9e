/*
 * Handles the dialog's cancel event, so any path that cancels it, not only the No button, stores
 * GPS auto mode 0 and then opens the location settings from the main activity.
 */
package tree;

import android.content.DialogInterface;

import au.com.lorsaro.droidsetfree.MainActivity;

/**
 * Answers "No" in the GPS choice dialog (its No button cancels the dialog): the automatic GPS mode
 * is turned off and the system location settings open instead.
 */
public class CancelListener implements DialogInterface.OnCancelListener {
    public final MainActivity activity;

    public CancelListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        PrefsHelper.setGpsAuto(activity, 0);
        SettingsIntents.openLocationSettings(activity);
    }
}
