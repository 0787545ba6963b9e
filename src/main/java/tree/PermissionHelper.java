/*
 * Checks runtime permissions and builds formatted text that describes them. checkPermissions walks
 * the list, and at the first permission not granted it asks the activity, if there is one, to
 * request the whole list and returns false. It returns true only when every listed permission is
 * granted. describePermissions turns each known permission name into a bold-italic label with the
 * raw name in brackets, uses a not-available label for other names, and puts a double line break
 * before each entry. getStoragePermission supplies one storage name, so the match and the label
 * use the same string.
 */
package tree;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import au.com.lorsaro.droidsetfree.R;

public class PermissionHelper
{
	public PermissionHelper()
	{
		// The shared holder is created if needed; the instance is not kept
		MainActivityHolder.getInstance();
	}

	public boolean checkPermissions(Activity activity, Context context, int permissionRequestCode, String[] requiredPermissions)
	{
		for(String permission : requiredPermissions)
		{
			if(ContextCompat.checkSelfPermission(context, permission)!=PackageManager.PERMISSION_GRANTED)
			{
				// At least one permission is not granted

				if(activity!=null)
				{
					if(ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
					{
						// No rationale is shown; the request is made either way
					}

					// The whole array is requested under the caller's request code, not just the
					// permission that was found missing.
					activity.requestPermissions(requiredPermissions, permissionRequestCode);
				}

				// The loop stops at the first missing permission, so later entries are not
				// checked. False is returned even when activity is null and no request is made.
				return false;
			}
		}

		// An empty array reaches this point at once and counts as granted.
		return true;
	}

	/**
	 * Describes the given permissions, each on its own formatted line.
	 *
	 * @param requiredPermissions Array of permission strings
	 * @return Empty string if no permissions are given
	 */
	public static String describePermissions(Context context, String[] requiredPermissions)
	{
		StringBuilder out = new StringBuilder();
		for(String permissionName : requiredPermissions)
		{

			// This label is the fallback for any name that none of the branches below match.
			String safePermission = HelpLinkMovementMethod.getBoldItalicStartTag(context)
					+ context.getString(R.string.label_not_available)
					+ HelpLinkMovementMethod.getBoldItalicEndTag(context);
			// Names are compared ignoring case, so a differently cased permission name still gets
			// its label.
			if(permissionName.equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION))
			{
				safePermission = HelpLinkMovementMethod.getBoldItalicStartTag(context)
						+ context.getString(R.string.perm_type_location)
						+ " ("    + Manifest.permission.ACCESS_FINE_LOCATION + ")"
						+ HelpLinkMovementMethod.getBoldItalicEndTag(context);
			}
			else if(permissionName.equalsIgnoreCase(Manifest.permission.READ_CONTACTS))
			{
				safePermission = HelpLinkMovementMethod.getBoldItalicStartTag(context)
						+ context.getString(R.string.perm_type_contacts)
						+ " (" + Manifest.permission.READ_CONTACTS + ")"
						+ HelpLinkMovementMethod.getBoldItalicEndTag(context);
			}
			else if(permissionName.equalsIgnoreCase(getStoragePermission()))
			{
				safePermission = HelpLinkMovementMethod.getBoldItalicStartTag(context)
						+ context.getString(R.string.perm_type_storage)
						+ " (" + getStoragePermission() + ")"
						+ HelpLinkMovementMethod.getBoldItalicEndTag(context);
			}
			else if(permissionName.equalsIgnoreCase(Manifest.permission.READ_PHONE_STATE))
			{
				safePermission = HelpLinkMovementMethod.getBoldItalicStartTag(context)
						+ context.getString(R.string.perm_type_phone)
						+ " (" + Manifest.permission.READ_PHONE_STATE + ")"
						+ HelpLinkMovementMethod.getBoldItalicEndTag(context);
			}

			// Every entry, the first included, is preceded by a double line break. Two permissions
			// A and B give break, A, break, B.
			out.append(HelpLinkMovementMethod.getDoubleLineBreakTag(context) + safePermission);
		}

		return out.toString();
	}

	/**
	 * @return Storage permission
	 */
	@SuppressLint("InlinedApi")
	public static String getStoragePermission()
	{
		return Manifest.permission.READ_EXTERNAL_STORAGE;
	}

}
