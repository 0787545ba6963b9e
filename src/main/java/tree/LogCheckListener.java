/*
 * Saves the log screen's two check boxes as boolean preferences when the user toggles them. The
 * auto-scroll box and the manual-delete box each have their own key, and any other button is
 * ignored.
 */
package tree;

import android.content.Context;
import android.widget.CompoundButton;

import au.com.lorsaro.droidsetfree.LogActivity;
import au.com.lorsaro.droidsetfree.R;

public class LogCheckListener implements CompoundButton.OnCheckedChangeListener {
	
	public final LogActivity activity;
	
	public LogCheckListener(LogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Matching is by object identity, so this listener only acts for the exact box instances
		// the activity hands out.
		if (buttonView == LogActivity.getAutoScrollBox(activity)) {
			Context c = LogActivity.getAppContext(activity);
			PrefsUtil.putBoolean(c, c.getString(R.string.code_log_scroll), LogActivity.getAutoScrollBox(activity).isChecked());
			
		} else if (buttonView == LogActivity.getManualDeleteBox(activity)) {
			Context c = LogActivity.getAppContext(activity);
			PrefsUtil.putBoolean(c, c.getString(R.string.code_log_confirm_delete), LogActivity.getManualDeleteBox(activity).isChecked());
			
		}
	}
}
