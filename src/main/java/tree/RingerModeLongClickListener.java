/*
 * Long-press handler that opens the system sound settings when the ringer mode activity's logo
 * view is held.
 */
package tree;

import android.view.View;

import au.com.lorsaro.droidsetfree.RingerModeActivity;

public class RingerModeLongClickListener implements View.OnLongClickListener {

	public final RingerModeActivity activity;

	public RingerModeLongClickListener(final RingerModeActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public boolean onLongClick(final View v) {
		if (v == RingerModeActivity.getLogoView(activity)) {
			SettingsIntents.openSoundSettings(RingerModeActivity.getContext(activity));
		}
		// Returning true consumes every long press, on any view, so no regular click follows it.
		return true;
	}
}
