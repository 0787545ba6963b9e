/*
 * When run, stores true under the code_pref_tip_profile key, using the held ProfileActivity as the
 * Context.
 */
package tree;

import au.com.lorsaro.droidsetfree.ProfileActivity;
import au.com.lorsaro.droidsetfree.R;

/**
 * Yes action at the end of the profile tips tour: the tour is shown again next time.
 */
public class OkClickListener implements Runnable
{
	public final ProfileActivity activity;

	public OkClickListener(ProfileActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		PrefsUtil.putBoolean(activity, activity.getString(R.string.code_pref_tip_profile), true);
	}
}
