/*
 * Recomputes a length counter and whether saving is allowed on every text change, comparing the
 * text with the shared AppState.originalValue. The counter string is written into slot 0 of an
 * array the caller owns, so the caller can read the latest text from it.
 */
package tree;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

/**
 * Shows the length counter and enables the positive button only for a new, non-blank value.
 */
public final class ProfileNameWatcher implements TextWatcher
{

	public final TextView valueView;
	public final AlertDialog dialog;

	// Holds the length counter text shown in valueView
	public final String[] counterText;

	/**
	 * counterText must have at least one element, because onTextChanged writes index 0 on every
	 * change.
	 */
	public ProfileNameWatcher(String[] counterText, TextView valueView, AlertDialog dialog)
	{
		this.counterText = counterText;
		this.valueView = valueView;
		this.dialog = dialog;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{

		// For example, 12 counted characters shows "12/255".
		counterText[0] = DialogUtils.countCodePoints(s.toString()) + "/" + (255);
		valueView.setText(counterText[0]);

		// A name of only spaces trims to empty and keeps the button disabled. Typing the original
		// value back in also disables it.
		String name = s.toString();

		// Allow saving only a non-blank value that differs from the original
		boolean validName = name.trim().length()>0 && !name.equals(AppState.originalValue);
		// The dialog must already be shown, since AlertDialog.getButton returns null before that.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(validName);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{}

	@Override
	public void afterTextChanged(Editable s)
	{}
}
