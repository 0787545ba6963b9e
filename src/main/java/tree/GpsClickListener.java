package tree;

import android.view.View;

import au.com.lorsaro.droidsetfree.GpsActivity;
import au.com.lorsaro.droidsetfree.R;

/**
 * Dispatches clicks by view identity to the GPS screen's buttons and checkbox.
 */
public class GpsClickListener implements View.OnClickListener {

    public final GpsActivity activity;

    public GpsClickListener(GpsActivity activityParam) {
        activity = activityParam;
    }

    @Override
    public void onClick(View v) {

        if (v == GpsActivity.getSetButton(activity)) {

            GpsActivity.applySettings(activity);

        } else if (v == GpsActivity.getHelpButton(activity)) {

            HelpLinkMovementMethod.openHelpLink(
                    GpsActivity.getContext(activity), GpsActivity.getContext(activity).getString(R.string.html_site_gps));

        } else if (v == GpsActivity.getGpsButton(activity)) {

            // Above API 22, settings open only when checkPermissions returns true. Request code 1
            // is passed to checkPermissions along with the required permissions.
            if (ApiLevel.isAboveApi22()) {

                if (GpsActivity.getPermissionHelper(activity).checkPermissions(
                        activity, GpsActivity.getContext(activity),
                        1, GpsActivity.getRequiredPermissions(activity))) {

                    GpsActivity.openGpsSettings(activity);
                }

            } else {

                GpsActivity.openGpsSettings(activity);
            }

        } else if (v == GpsActivity.getGpsCheckBox(activity)) {

            // The checkbox state is stored in AppState first. Then the GPS state update and the
            // label refresh run, in that order.
            AppState.gpsChecked = GpsActivity.getGpsCheckBox(activity).isChecked();
            GpsActivity.updateGpsState(activity, GpsActivity.isGpsChecked(activity));
            GpsActivity.refreshLabels(activity);
        }
    }
}
