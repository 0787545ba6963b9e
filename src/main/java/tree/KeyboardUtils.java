/*
 * Static wrappers that hide the keyboard through the window's soft input mode, or show, hide or
 * toggle it through InputMethodManager.
 */
package tree;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

@SuppressWarnings("WeakerAccess")
public class KeyboardUtils {

	public static final String TAG = ClassNames.getSimpleClassName(KeyboardUtils.class);

	public static void setSoftInputHidden(final Activity activity) {
		// Sets the window's soft input state to hidden, so the keyboard stays closed when the
		// window receives focus.
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	public static void showKeyboard(final Context context, final EditText input) {
		final InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_IMPLICIT marks this as a request that was not explicitly made by the user.
		mgr.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void hideKeyboard(final Context context, final EditText input) {
		final InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hiding goes through the field's window token with no flags, so the field must be
		// attached to a window.
		mgr.hideSoftInputFromWindow(input.getWindowToken(), 0);
	}

	public static void toggleKeyboard(final Context context) {
		final InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Shows the keyboard when it is hidden. When it is showing, HIDE_IMPLICIT_ONLY hides it
		// only if it was not shown explicitly.
		mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}


}
