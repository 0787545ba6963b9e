/*
 * Closes an AlertDialog when a countdown ends. Ticks do nothing, and the dialog is dismissed only
 * if it exists and is still showing.
 */
package tree;

import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;

public final class DismissTimer extends CountDownTimer
{

	public final AlertDialog dialog;

	public DismissTimer(long millisInFuture, long countDownInterval, AlertDialog dialog)
	{
		super(millisInFuture, countDownInterval);
		this.dialog = dialog;
	}

	@Override
	public void onTick(long millisUntilFinished)
	{}

	@Override
	public void onFinish()
	{
		if(dialog!=null&&dialog.isShowing()) dialog.dismiss();
	}
}
