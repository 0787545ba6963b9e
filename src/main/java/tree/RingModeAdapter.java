/*
 * Adds only a reference to the profile screen to WrappingSpinnerAdapter. The row layout and item
 * list go unchanged to the superclass.
 */
package tree;

import java.util.List;

import au.com.lorsaro.droidsetfree.ProfileActivity;

/**
 * Ring mode spinner adapter of the profile screen, with the same wrapping rows as the other
 * spinners.
 */
public class RingModeAdapter extends WrappingSpinnerAdapter
{
	public final ProfileActivity activity;

	/**
	 * activity and context are separate parameters of the same type, and only context reaches the
	 * superclass.
	 */
	public RingModeAdapter(ProfileActivity activity, ProfileActivity context, int resource, List<CharSequence> objects)
	{
		super(context, resource, objects);
		this.activity = activity;
	}
}
