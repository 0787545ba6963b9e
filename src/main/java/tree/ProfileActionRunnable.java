/*
 * Wraps a call to one of two static ProfileActivity methods in a Runnable so a dialog's OK handler
 * can run it later. Any mode other than 1 or 3 makes run do nothing.
 */
package tree;

import au.com.lorsaro.droidsetfree.ProfileActivity;

/**
 * OK action of the profile name dialog: mode 1 creates a profile under the entered name, mode 3
 * renames the selected one to it.
 */
public class ProfileActionRunnable implements Runnable
{
	public final ProfileActivity activity;
	public final int mode;

	public ProfileActionRunnable(ProfileActivity activity, int mode)
	{
		this.activity = activity;
		this.mode = mode;
	}

	@Override
	public void run()
	{
		if (mode == 1) ProfileActivity.createProfile(activity);
		else if (mode == 3) ProfileActivity.renameProfile(activity);
	}
}
