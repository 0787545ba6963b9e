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
	public final String[] OUTPUT;

	public ProfileNameWatcher(String[] OUTPUT, TextView valueView, AlertDialog dialog)
	{
		this.OUTPUT = OUTPUT;
		this.valueView = valueView;
		this.dialog = dialog;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{

		// For example, 12 counted characters shows "12/255".
		OUTPUT[0] = DialogUtils.countCodePoints(s.toString()) + "/" + (255);
		valueView.setText(OUTPUT[0]);

		String max16BitString = s.toString();

		// Allow saving only a non-blank value that differs from the original
		boolean validAddress = max16BitString.trim().length()>0 && !max16BitString.equals(AppState.originalValue);
		// The dialog must already be shown, since AlertDialog.getButton returns null before that.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(validAddress);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{}

	@Override
	public void afterTextChanged(Editable s)
	{}
}
