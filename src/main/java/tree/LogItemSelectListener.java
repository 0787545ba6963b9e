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
		
		// Only the date-format spinners react. The format is refreshed before the new position is
		// saved.
		if (parent == LogActivity.getDateSeparatorSpinner(activity) || 
				parent == LogActivity.getDateOrderSpinner(activity) || 
				parent == LogActivity.getDateDaySpinner(activity) || 
				parent == LogActivity.getDateMonthSpinner(activity) || 
				parent == LogActivity.getDateYearSpinner(activity) || 
				parent == LogActivity.getDateHourSpinner(activity) || 
				parent == LogActivity.getDateMinuteSpinner(activity) || 
				parent == LogActivity.getDateSecondSpinner(activity) || 
				parent == LogActivity.getDateAmPmSpinner(activity) || 
				parent == LogActivity.getDateTimezoneSpinner(activity)) {
			
			LogActivity.refreshDateFormat(activity);
			
			if (parent == LogActivity.getDateOrderSpinner(activity)) {
				Context c = LogActivity.getActivityContext(activity);
				// Each preference stores the spinner index, so it depends on the order of that
				// spinner's entries.
				PrefsUtil.setInt(c, c.getString(R.string.code_log_date_order), position);
				
			} else if (parent == LogActivity.getDateSeparatorSpinner(activity)) {
				Context c = LogActivity.getActivityContext(activity);
				PrefsUtil.setInt(c, c.getString(R.string.code_log_date_separator), position);
				
				// A separator change reloads the order entries and reselects the saved order
				// position. setSelection may fire this listener again for the order spinner, which
				// then stores its own position.
				LogActivity.reloadDateOrder(activity);
				
				LogActivity.getDateOrderSpinner(activity).setSelection(LogActivity.getDateOrderPosition(activity));
			
			} else if (parent == LogActivity.getDateDaySpinner(activity)) {
				Context c = LogActivity.getActivityContext(activity);
				PrefsUtil.setInt(c, c.getString(R.string.code_log_date_day), position);
				
			} else if (parent == LogActivity.getDateMonthSpinner(activity)) {
				Context c = LogActivity.getActivityContext(activity);
				PrefsUtil.setInt(c, c.getString(R.string.code_log_date_month), position);
				
			} else if (parent == LogActivity.getDateYearSpinner(activity)) {
				Context c = LogActivity.getActivityContext(activity);
				PrefsUtil.setInt(c, c.getString(R.string.code_log_date_year), position);
			
			} else if (parent == LogActivity.getDateHourSpinner(activity)) {
				Context c = LogActivity.getActivityContext(activity);
				PrefsUtil.setInt(c, c.getString(R.string.code_log_date_hour), position);
				
			} else if (parent == LogActivity.getDateMinuteSpinner(activity)) {
				Context c = LogActivity.getActivityContext(activity);
				PrefsUtil.setInt(c, c.getString(R.string.code_log_date_minute), position);
				
			} else if (parent == LogActivity.getDateSecondSpinner(activity)) {
				Context c = LogActivity.getActivityContext(activity);
				PrefsUtil.setInt(c, c.getString(R.string.code_log_date_second), position);
			
			} else if (parent == LogActivity.getDateAmPmSpinner(activity)) {
				Context c = LogActivity.getActivityContext(activity);
				PrefsUtil.setInt(c, c.getString(R.string.code_log_date_ampm), position);
				
			} else if (parent == LogActivity.getDateTimezoneSpinner(activity)) {
				Context c = LogActivity.getActivityContext(activity);
				PrefsUtil.setInt(c, c.getString(R.string.code_log_date_timezone), position);
				
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// Do nothing
	}
}
