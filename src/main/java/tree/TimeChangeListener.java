/*
 * Reacts to each picker change by reading the time back through ProfileActivity rather than using
 * the hourOfDay and minute arguments. It then updates the label, the conflict popup, the spinner
 * state and the options menu, in that order.
 */
package tree;

import android.widget.TimePicker;

import au.com.lorsaro.droidsetfree.ProfileActivity;

/**
 * Copies the schedule picker's time into AppState, refreshes the schedule label and warns when
 * another profile is already scheduled at that time.
 */
public class TimeChangeListener implements TimePicker.OnTimeChangedListener
{
	public final ProfileActivity activity;

	public TimeChangeListener(ProfileActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
	{
		// The time is stored in AppState before any of the updates below run.
		AppState.uiHour = ProfileActivity.getScheduleHour(activity);
		AppState.uiMinute = ProfileActivity.getPickerMinute(activity);
		ProfileActivity.updateScheduleText(activity);

		// A clash with another profile's HHmm key is shown in a popup.
		Object profile = ProfileActivity.getProfileSpinner(activity).getSelectedItem();
		// Checks the selected profile's name against the numeric form of the schedule key.
		// parseInt throws NumberFormatException if the key is not a plain integer.
		if (profile != null && ProfileActivity.hasConflictingSchedule(activity, String.valueOf(profile), Integer.parseInt(ProfileActivity.getScheduleKey(activity))))
		{
			ProfileActivity.showTimePopup(activity);
		}

		// Runs whether or not a clash was found.
		ProfileActivity.updateProfileSpinnerEnabled(activity);

		ProfileActivity.refreshOptionsMenu(activity);
	}
}
