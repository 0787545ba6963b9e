/*
 * Routes clicks on the GPS screen's cancel, help, OK and remember-choice views. Each view is
 * compared by identity with the ones the activity exposes, and each branch delegates to
 * GpsActivity's static helpers.
 */
package tree;

import android.view.View;

import au.com.lorsaro.droidsetfree.GpsActivity;
import au.com.lorsaro.droidsetfree.R;

public class GpsClickListener implements View.OnClickListener {

    public final GpsActivity activity;

    public GpsClickListener(GpsActivity activityParam) {
        activity = activityParam;
    }

    @Override
    public void onClick(View v) {

        // A view that matches none of the four is ignored.
        if (v == GpsActivity.getCancelButton(activity)) {

            GpsActivity.triggerDiscardCheck(activity);

        } else if (v == GpsActivity.getHelpButton(activity)) {

            // Opens the help page named by the html_site_gps string.
            HelpLinkMovementMethod.openHelpLink(
                    GpsActivity.getActivityContext(activity), GpsActivity.getActivityContext(activity).getString(R.string.html_site_gps));

        } else if (v == GpsActivity.getOkButton(activity)) {

            // Above API 22, the choice is saved and applied only when checkPermissions returns
            // true. Request code 1 is passed to checkPermissions along with the required permissions.
            if (ApiLevel.isAboveApi22()) {

                if (GpsActivity.getPermissionHelper(activity).checkPermissions(
                        activity, GpsActivity.getActivityContext(activity),
                        1, GpsActivity.getLocationPermissions(activity))) {

                    GpsActivity.triggerSaveAndFinish(activity);
                }

            } else {

                GpsActivity.triggerSaveAndFinish(activity);
            }

        } else if (v == GpsActivity.getRememberCheck(activity)) {

            // The checkbox state is written to AppState first, so that checkPendingChanges sees it
            // when deciding whether OK should be enabled. The choice is then saved.
            AppState.gpsAutoChoice = GpsActivity.getRememberCheck(activity).isChecked();
            GpsActivity.setOkEnabled(activity, GpsActivity.checkPendingChanges(activity));
            GpsActivity.saveRememberChoice(activity);
        }
    }
}
