/*
 * Collects auto-sync status lines on a background thread and delivers them on the main thread.
 * Each line can become a notification and a log line on the main screen, and the screen is then
 * told its sync toggle changed. While AppState.syncEnabled is set, a non-empty list from
 * restartPendingSyncs replaces the built list entirely. The notify-all preference and
 * AppState.currentScreen are read again for every message, not once per run.
 */
package tree;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import au.com.lorsaro.droidsetfree.MainActivity;
import au.com.lorsaro.droidsetfree.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Builds status messages in the background, then saves them if notify-all is on and passes them to
 * the main screen.
 */
public class SyncStateNotifyTask extends AsyncTask
{
	public final MainActivityHolder holder = MainActivityHolder.getInstance();
	public final WeakReference<Context> contextRef;

	/**
	 * Passed unchanged to AutoSyncUtil.getMasterSyncStateText.
	 */
	public boolean includeAll;

	public SyncStateNotifyTask(Context context, boolean includeAll)
	{
		this.contextRef = new WeakReference<Context>(context);
		this.includeAll = includeAll;
	}

	@Override
	public Object doInBackground(Object[] params)
	{
		ArrayList<String> resultNotifications = new ArrayList<String>();
		Context context = contextRef.get();
		// A collected context returns an empty list, which onPostExecute skips.
		if(context != null)
		{
			resultNotifications.add(AutoSyncUtil.getMasterSyncStateText(context, includeAll));

			// With sync disabled, only the master sync state text is returned.
			if(AppState.syncEnabled)
			{
				// Reached only while AppState.syncEnabled is true. Whether the result is empty
				// decides between the replacement path and the all-updated path.
				ArrayList<String> allSyncs = AutoSyncUtil.restartPendingSyncs(context);

				// For example, with sync enabled and two pending syncs, the result is those two
				// lines and the master text is dropped. With none pending and both checks true,
				// the result is the master text followed by the all-updated text.
				if(allSyncs.isEmpty())
				{
					if(AutoSyncUtil.isAutoSyncSettingValid(context))
					{
						// The "all updated" text is added only when no pending syncs came back,
						// the setting is valid and shouldSync agrees.
						if(AutoSyncUtil.shouldSync(context))
						{
							resultNotifications.add(context.getString(R.string.autosync_state_all_updated));
						}
					}
				}
				else
				{
					// Pending sync messages replace the master state text
					resultNotifications = allSyncs;
				}
			}

		}

		return resultNotifications;
	}

	@Override
	public void onPostExecute(Object o)
	{
		// The cast relies on doInBackground always returning an ArrayList of strings.
		ArrayList<String> messages = (ArrayList<String>) o;

		super.onPostExecute(messages);

		Context context = contextRef.get();
		// A null or empty result, or a collected context, delivers nothing.
		if(messages!=null&&!messages.isEmpty()&&context!=null)
		{
			new MainActivity();
			// Messages go out in list order, and each one is notified before it is logged.
			for(int i = 0; i<messages.size(); i++)
			{
				if(PrefsUtil.getBoolean(context, context.getString(R.string.code_pref_notify_all), false))
				{
					PrefsUtil.showNotification(context, messages.get(i));
				}

				if(AppState.currentScreen!=null&&AppState.currentScreen.equals(MainActivity.class.getSimpleName()))
				{
					Activity activity = holder.activity;
					if(activity!=null)
					{
						((ListenerActivity) activity).logMessage(messages.get(i));
					}
				}
			}

			// The list is emptied after every message is delivered. Only then is the main screen
			// told that notifications were cleared.
			messages.clear();

			// The same screen check runs again after the loop, so onSyncChanged is called once per
			// run, not once per message.
			if(AppState.currentScreen!=null&&AppState.currentScreen.equals(MainActivity.class.getSimpleName()))
			{
				Activity activity = holder.activity;
				if(activity!=null)
				{
					((ListenerActivity) activity).onSyncChanged();
				}
			}
		}
	}


}
