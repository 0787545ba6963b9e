/*
 * A long press on the GPS screen's logo opens the system location settings.
 */
package tree;

import android.view.View;

import au.com.lorsaro.droidsetfree.GpsActivity;

public class GpsLongClickListener implements View.OnLongClickListener {
    public final GpsActivity activity;

    public GpsLongClickListener(GpsActivity activityParam) {

        activity = activityParam;
    }

    @Override
    public boolean onLongClick(View v) {

        if (v == GpsActivity.getLogoView(activity)) {

            SettingsIntents.openLocationSettings(GpsActivity.getActivityContext(activity));
        }

        // Returning true marks every long press as handled, so no ordinary click follows it.
        return true;
    }
}
