/*
 * Holds the popup it was built for and dismisses exactly that window on any click on the view it
 * is attached to. The clicked view itself is ignored.
 */
package tree;

import android.view.View;
import android.widget.PopupWindow;

import au.com.lorsaro.droidsetfree.ProfileActivity;

/**
 * Closes a help popup of the profile screen when its text is tapped.
 */
public class PopupClickListener implements View.OnClickListener
{
	public final ProfileActivity activity;
	public final PopupWindow popup;

	public PopupClickListener(ProfileActivity activity, PopupWindow popup)
	{
		this.activity = activity;
		this.popup = popup;
	}

	@Override
	public void onClick(View v)
	{
		popup.dismiss();
	}
}
