/*
 * Reacts to device admin events by handing work to background tasks: enable and disable send
 * ResultNotifyTask with true or false, and password changes and successes send AdminStatusTask
 * with true or false as the first flag. Each password event has two overloads. The older ones act
 * only when ApiLevel.isAtMostApi25 holds, and the UserHandle ones only when isAboveApi25 holds and
 * the handle is this process's user, so one event is handled once.
 */
package au.com.lorsaro.droidsetfree.receiver;

import android.annotation.SuppressLint;
import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.UserHandle;

import au.com.lorsaro.droidsetfree.R;

import tree.RootShell;
import tree.AsyncTaskHelper;
import tree.ResultNotifyTask;
import tree.AdminStatusTask;
import tree.PrefsUtil;
import tree.DeviceAdmin;
import tree.ApiLevel;

@SuppressLint("NewApi")
public class DeviceAdministrationReceiver extends DeviceAdminReceiver
{
	@Override
	public void onDisabled(Context context, Intent intent)
	{
		super.onDisabled(context, intent);
		AsyncTaskHelper.executeTask(new ResultNotifyTask(context, false));
	}

	@Override
	public void onEnabled(Context context, Intent intent)
	{
		super.onEnabled(context, intent);
		AsyncTaskHelper.executeTask(new ResultNotifyTask(context, true));
	}

	@Override
	public void onPasswordChanged(Context context, Intent intent)
	{
		super.onPasswordChanged(context, intent);

		if (ApiLevel.isAtMostApi25())
		{
			AsyncTaskHelper.executeTask(new AdminStatusTask(context, true, true));
		}
	}

	@Override
	public void onPasswordFailed(Context context, Intent intent)
	{
		super.onPasswordFailed(context, intent);

		if (ApiLevel.isAboveApi7() && ApiLevel.isAtMostApi25())
		{
			int attempts = DeviceAdmin.refreshFailedPasswordAttempts(context);
			int maximum = PrefsUtil.getInt(context, context.getString(R.string.code_unlock_try), 0);

			// One attempt past the stored limit
			if (attempts == maximum + 1)
			{
				if (RootShell.isRooted())
				{
					DeviceAdmin.runUnlockCommand(context);
				}
			}
		}
	}

	@Override
	public void onPasswordSucceeded(Context context, Intent intent)
	{
		super.onPasswordSucceeded(context, intent);

		if (ApiLevel.isAtMostApi25())
		{
			AsyncTaskHelper.executeTask(new AdminStatusTask(context, false, true));
		}
	}
	
	@Override
	public void onPasswordChanged(Context context, Intent intent, UserHandle uh)
	{
		// The base class forwards this call to the two-argument overload, whose API guard keeps it
		// from acting a second time.
		super.onPasswordChanged(context, intent, uh);

		if (ApiLevel.isAboveApi25())
		{
			// Events reported for other users on the device are skipped.
			if (android.os.Process.myUserHandle().equals(uh))
			{
				AsyncTaskHelper.executeTask(new AdminStatusTask(context, true, true));
			}
		}
	}

	@Override
	public void onPasswordSucceeded(Context context, Intent intent, UserHandle uh)
	{
		super.onPasswordSucceeded(context, intent, uh);

		if (ApiLevel.isAboveApi25())
		{
			if (android.os.Process.myUserHandle().equals(uh))
			{
				AsyncTaskHelper.executeTask(new AdminStatusTask(context, false, true));
			}
		}
	}

	@Override
	public void onPasswordFailed(Context context, Intent intent, UserHandle uh)
	{
		super.onPasswordFailed(context, intent, uh);

		if (ApiLevel.isAboveApi25())
		{
			if (android.os.Process.myUserHandle().equals(uh))
			{
				int attempts = DeviceAdmin.refreshFailedPasswordAttempts(context);
				int maximum = PrefsUtil.getInt(context, context.getString(R.string.code_unlock_try), 0);

				// One attempt past the stored limit
				if (attempts == maximum + 1)
				{
					if (RootShell.isRooted())
					{
						DeviceAdmin.runUnlockCommand(context);
					}
				}
			}
		}
	}
}
