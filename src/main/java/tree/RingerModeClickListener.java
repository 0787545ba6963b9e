/*
 * Handles clicks on the ringer mode screen. It compares the clicked view by identity against the
 * activity's cancel, help and OK buttons, which it gets through RingerModeActivity's static
 * accessors. OK resets the selection, applies the chosen ringer mode and closes the activity. On
 * API levels accepted by isAboveApi22, that path first needs write-settings permission.
 */
package tree;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

import au.com.lorsaro.droidsetfree.R;
import au.com.lorsaro.droidsetfree.RingerModeActivity;

public class RingerModeClickListener implements View.OnClickListener {

	public final RingerModeActivity activity;

	public RingerModeClickListener(final RingerModeActivity activity) {
		super();
		this.activity = activity;
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onClick(final View v) {
		// Identity comparison means a view that matches none of the three buttons is ignored.
		if (v == RingerModeActivity.getCancelButton(activity)) {
			RingerModeActivity.accessPromptDiscardOrFinish(activity);
		} else if (v == RingerModeActivity.getHelpButton(activity)) {
			HelpLinkMovementMethod.openHelpLink(RingerModeActivity.getContext(activity), RingerModeActivity.getContext(activity).getString(R.string.html_site_ringer_mode));
		} else if (v == RingerModeActivity.getOkButton(activity)) {
			// Both the requestWriteSettings result and the stored settings access must be true.
			// Otherwise the activity stays open and the ringer mode is unchanged.
			if (ApiLevel.isAboveApi22()) {
				boolean granted = SettingsIntents.requestWriteSettings(RingerModeActivity.getContext(activity));
				if (granted && PrefsUtil.hasSettingsAccess(RingerModeActivity.getContext(activity))) {
					RingerModeActivity.accessResetSelection(activity);
					RingerModeActivity.setRingerModeFromSelection(activity);
					activity.finish();
				}
			} else { //Always allow the user to move forward
				RingerModeActivity.accessResetSelection(activity);
				RingerModeActivity.setRingerModeFromSelection(activity);
				activity.finish();
			}
		}
	}
}
