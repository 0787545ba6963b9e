/*
 * Reacts to picks in the log screen's date and time format spinners. Each pick refreshes the date
 * preview and stores the chosen position as an int preference under that spinner's own key. A
 * separator change also rebuilds the date-order list and restores its saved selection. Picks from
 * any spinner outside these ten are ignored.
 */
package tree;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import au.com.lorsaro.droidsetfree.LogActivity;
import au.com.lorsaro.droidsetfree.R;

public class LogItemSelectListener implements AdapterView.OnItemSelectedListener {
	
	public final LogActivity activity;
	
	public LogItemSelectListener(LogActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		
		// This outer identity check limits the work to the ten format spinners, so the preview is
		// only redrawn for them.
		if (parent == LogActivity.getDateSeparatorSpinner(activity) || 
				parent == LogActivity.getDateOrderSpinner(activity) || 
				parent == LogActivity.getDaySpinner(activity) || 
				parent == LogActivity.getMonthSpinner(activity) || 
				parent == LogActivity.getYearSpinner(activity) || 
				parent == LogActivity.getHourSpinner(activity) || 
				parent == LogActivity.getMinuteSpinner(activity) || 
				parent == LogActivity.getSecondSpinner(activity) || 
				parent == LogActivity.getAmpmSpinner(activity) || 
				parent == LogActivity.getTimezoneSpinner(activity)) {
			
			LogActivity.refreshDatePreview(activity);
			
			if (parent == LogActivity.getDateOrderSpinner(activity)) {
				Context c = LogActivity.getAppContext(activity);
				// The stored value is the list position, not the shown text, so reordering a
				// spinner's entries changes what existing saved values mean.
				PrefsUtil.putInt(c, c.getString(R.string.code_log_date_order), position);
				
			} else if (parent == LogActivity.getDateSeparatorSpinner(activity)) {
				Context c = LogActivity.getAppContext(activity);
				PrefsUtil.putInt(c, c.getString(R.string.code_log_date_separator), position);
				
				// Saving the separator comes first, and then the date-order list is refreshed. Its
				// selection is then set back to the position from readSavedDateOrder. If that
				// position differs from the current one, setSelection may fire this listener again
				// for the order spinner, which saves that position once more.
				LogActivity.refreshDateOrder(activity);
				
				LogActivity.getDateOrderSpinner(activity).setSelection(LogActivity.readSavedDateOrder(activity));
			
			} else if (parent == LogActivity.getDaySpinner(activity)) {
				Context c = LogActivity.getAppContext(activity);
				PrefsUtil.putInt(c, c.getString(R.string.code_log_date_day), position);
				
			} else if (parent == LogActivity.getMonthSpinner(activity)) {
				Context c = LogActivity.getAppContext(activity);
				PrefsUtil.putInt(c, c.getString(R.string.code_log_date_month), position);
				
			} else if (parent == LogActivity.getYearSpinner(activity)) {
				Context c = LogActivity.getAppContext(activity);
				PrefsUtil.putInt(c, c.getString(R.string.code_log_date_year), position);
			
			} else if (parent == LogActivity.getHourSpinner(activity)) {
				Context c = LogActivity.getAppContext(activity);
				PrefsUtil.putInt(c, c.getString(R.string.code_log_date_hour), position);
				
			} else if (parent == LogActivity.getMinuteSpinner(activity)) {
				Context c = LogActivity.getAppContext(activity);
				PrefsUtil.putInt(c, c.getString(R.string.code_log_date_minute), position);
				
			} else if (parent == LogActivity.getSecondSpinner(activity)) {
				Context c = LogActivity.getAppContext(activity);
				PrefsUtil.putInt(c, c.getString(R.string.code_log_date_second), position);
			
			} else if (parent == LogActivity.getAmpmSpinner(activity)) {
				Context c = LogActivity.getAppContext(activity);
				PrefsUtil.putInt(c, c.getString(R.string.code_log_date_ampm), position);
				
			} else if (parent == LogActivity.getTimezoneSpinner(activity)) {
				Context c = LogActivity.getAppContext(activity);
				PrefsUtil.putInt(c, c.getString(R.string.code_log_date_timezone), position);
				
			}
		}
	}

	/**
	 * Clearing a selection leaves the last saved position untouched in preferences.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// Do nothing
	}
}
