/*
 * Runs three steps in order on the given ProfileActivity: it clears AppState's new-profile flag,
 * resets the profile's preferences, then finishes the activity.
 */
package tree;

import au.com.lorsaro.droidsetfree.ProfileActivity;

/**
 * Yes action of the discard prompt: the unsaved changes are dropped and the screen closes.
 */
public class DiscardClickListener implements Runnable
{
	public final ProfileActivity activity;

	public DiscardClickListener(ProfileActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		AppState.isNewProfile = false;
		ProfileActivity.resetPreferences(activity);
		activity.finish();
	}
}
