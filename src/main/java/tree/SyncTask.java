/*
 * Runs sync work off the main thread. If the weakly held context is still alive, it toggles master
 * sync when AppState.syncEnabled is set, and otherwise it cancels active syncs.
 */
package tree;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public class SyncTask extends AsyncTask
{
	public final WeakReference<Context> contextRef;

	public SyncTask(Context context)
	{
		contextRef = new WeakReference<Context>(context);
	}

	@Override
	public Object doInBackground(Object[] params)
	{
		Context context = contextRef.get();
		if(context!=null)
		{
			if(AppState.syncEnabled)
			{
				AutoSyncUtil.toggleMasterSync(context);
			}
			else
			{
				AutoSyncUtil.cancelActiveSyncs(context);
			}
		}
		return null;
	}
}
