/*
 * Builds status messages from UsbTetherUtils on a background thread and delivers them on the UI
 * thread. A message is shown as a notification when the notify-all preference is on, and logged on
 * the main screen while it is showing. A tether message is produced only when
 * AppState.pendingFlag, recomputed on each run, differs from the value the previous run stored.
 */
package tree;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import au.com.lorsaro.droidsetfree.MainActivity;
import au.com.lorsaro.droidsetfree.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class StateChangeTask extends AsyncTask
{
	/**
	 * Held weakly so a pending task does not keep the context alive. Once the context is cleared,
	 * doInBackground returns an empty list.
	 */
	public final WeakReference<Context> contextRef;

	public final MainActivityHolder holder = MainActivityHolder.getInstance();

	public StateChangeTask(Context context)
	{
		contextRef = new WeakReference<>(context);
	}

	@Override
	public Object doInBackground(Object... unused)
	{
		ArrayList<String> list = new ArrayList<>();
		Context context = contextRef.get();

		if (context != null)
		{
			// pendingFlag becomes 1 if any entry of pendingNames is non-null, otherwise 0. A list
			// holding only nulls counts as 0.
			AppState.pendingFlag = 0;

			if (AppState.pendingNames != null && !AppState.pendingNames.isEmpty())
			{
				for (String name : AppState.pendingNames)
				{
					if (name != null)
					{
						AppState.pendingFlag = 1;
						break;
					}
				}
			}

			if (AppState.initialNotify)
			{
				AppState.initialNotify = false;
				list.add(UsbTetherUtils.getUsbStatusText(context));
			}

			// Only transitions add a message. A change from 0 to 1 adds the tether text once, and
			// a second run at 1 adds nothing.
			if (AppState.lastPendingFlag != AppState.pendingFlag)
			{
				list.add(UsbTetherUtils.getUsbTetherText(context, AppState.tetherChanged));
			}

			AppState.lastPendingFlag = AppState.pendingFlag;
		}

		return list;
	}

	@SuppressLint("NewApi")
	@Override
	public void onPostExecute(Object result)
	{
		ArrayList<String> list = (ArrayList<String>) result;
		super.onPostExecute(list);
		new MainActivity();

		Context context = contextRef.get();

		if (list != null && !list.isEmpty() && context != null)
		{
			boolean isStatusBar;
			for (int i = 0; i < list.size(); i++)
			{
				// The preference is read again for each message.
				isStatusBar = PrefsUtil.getBoolean(context, context.getString(R.string.code_pref_notify_all), false);

				if (isStatusBar)
				{
					PrefsUtil.showNotification(context, list.get(i));
				}

				if (AppState.currentScreen != null && AppState.currentScreen
					.equals(MainActivity.class.getSimpleName()))
				{
					if (holder.activity != null)
					{
						((ListenerActivity) holder.activity).logMessage(list.get(i));
					}
				}
			}
			list.clear();
		}

		// The USB tether toggle is refreshed whenever MainActivity is on screen, even when there
		// were no messages.
		if (AppState.currentScreen != null && AppState.currentScreen
			.equals(MainActivity.class.getSimpleName()))
		{
			if (holder.activity != null)
			{
				((ListenerActivity) holder.activity).onUsbTetherChanged();
			}
		}
	}
}
