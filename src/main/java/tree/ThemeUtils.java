/*
 * Picks a style resource from the requested layout type and the stored theme preference.
 * ApiLevel.isAboveApi20 chooses between the Material and AppCompat variants. getAlertDialogStyle
 * applies the same preference to alert dialogs.
 */
package tree;

import android.app.Activity;
import android.content.Context;

import au.com.lorsaro.droidsetfree.R;

/**
 * Applies the user configured Theme setting to the specified Activity
 */

public class ThemeUtils {

	/**
	 * Type 1 selects dialog styles and type 2 no-action-bar styles. Every other type, including
	 * out-of-range values turned into 0, selects the default styles. For example, type 5 with
	 * preference 2 above API 20 gives Material_Light_DarkActionBar_Theme.
	 */
	public static void applyTheme(Activity activity, final int type) {
		int theme = 0;
		if (type >= 0 && type <= 2) {
			theme = type;
		}
		final int pref = PrefsUtil.getInt(activity, activity.getString(R.string.code_pref_theme), 0);

		// For dialog and no-action-bar types, preferences 1 and 2 both map to light. Preference
		// values outside 0 to 2 set no theme at all.
		if (theme == 1) {
			if (pref == 0) {
				if (ApiLevel.isAboveApi20()) {
					activity.setTheme(R.style.Material_Dialog_Dark_Theme);
				} else {
					activity.setTheme(R.style.AppCompat_Dialog_Dark_Theme);
				}
			} else if (pref == 1 || pref == 2) {
				if (ApiLevel.isAboveApi20()) {
					activity.setTheme(R.style.Material_Dialog_Light_Theme);
				} else {
					activity.setTheme(R.style.AppCompat_Dialog_Light_Theme);
				}
			}
		} else if (theme == 2) {
			if (pref == 0) {
				if (ApiLevel.isAboveApi20()) {
					activity.setTheme(R.style.Material_NoActionBar_Dark_Theme);
				} else {
					activity.setTheme(R.style.AppCompat_NoActionBar_Dark_Theme);
				}
			} else if (pref == 1 || pref == 2) {
				if (ApiLevel.isAboveApi20()) {
					activity.setTheme(R.style.Material_NoActionBar_Light_Theme);
				} else {
					activity.setTheme(R.style.AppCompat_NoActionBar_Light_Theme);
				}
			}
		} else {
			if (pref == 0) {
				if (ApiLevel.isAboveApi20()) {
					activity.setTheme(R.style.Material_Dark_Theme);
				} else {
					activity.setTheme(R.style.AppCompat_Dark_Theme);
				}
			} else if (pref == 1) {
				if (ApiLevel.isAboveApi20()) {
					activity.setTheme(R.style.Material_Light_Theme);
				} else {
					activity.setTheme(R.style.AppCompat_Light_Theme);
				}
			} else if (pref == 2) {
				if (ApiLevel.isAboveApi20()) {
					activity.setTheme(R.style.Material_Light_DarkActionBar_Theme);
				} else {
					activity.setTheme(R.style.AppCompat_Light_DarkActionBar_Theme);
				}
			}
		}
	}

	public static int getThemeSetting(final Context context) {
		// Reads the same preference key as applyTheme, with the same default of 0 (dark).
		return PrefsUtil.getInt(context, context.getString(R.string.code_pref_theme), 0);
	}

	/**
	 * Get the correct resource identifier for a custom AlertDialog theme
	 * @param context The Context of the calling Activity
	 * @return The resource id of the custom theme
	 */
	public static int getAlertDialogStyle(final Context context) {
		final int pref = PrefsUtil.getInt(context, context.getString(R.string.code_pref_theme), 0);
		int theme;
		if (ApiLevel.isAboveApi20()) {
			// Only 0 gives the dark alert style. Any other stored value falls to the light style.
			theme = pref == 0 ? R.style.Material_Alert_Dialog_Dark_Style : R.style.Material_Alert_Dialog_Light_Style;
		} else {
			theme = pref == 0 ? R.style.Alert_Dialog_Dark_Style : R.style.Alert_Dialog_Light_Style;
		}
		return theme;
	}
}
