package tree;

import au.com.lorsaro.droidsetfree.ProfileActivity;

/**
 * A runnable that does nothing.
 */
public class EmptyProfileRunnable implements Runnable
{
	/**
	 * The activity argument is ignored and nothing is stored.
	 */
	public EmptyProfileRunnable(final ProfileActivity activity)
	{
	}

	@Override
	public void run()
	{
	}
}
