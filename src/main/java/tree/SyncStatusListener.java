package tree;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncStatusObserver;

/**
 * Custom sync status listener.
 * 
 */
public class SyncStatusListener implements SyncStatusObserver
{
    public Context context;
    
    
    public SyncStatusListener(Context context)
    {
        this.context = context;
    }
    
    
    /**
     * OnStatusChanged
     * 
     * A change to AutoSync settings has occurred.  Send feedback to user.
     * 
     * @param which The type of sync status change.
     * 
     */
    @Override
    public void onStatusChanged(int which)
    {
        // Only settings changes are handled. Other observer types are ignored.
        if (which == getSettingsObserverType())
        {
            // AutoSync value updated.
            
            // Update master sync flag.
            AppState.masterSyncEnabled = AutoSyncUtil.isMasterSyncEnabled();
            
            // A task starts only while pendingSyncCount is 0. Once incremented, later changes skip
            // the task while the count stays above 0, but masterSyncEnabled is still updated.
            if (context != null && AppState.pendingSyncCount == 0)
            {
                // The count is raised before the task launches, so the gate closes before it runs.
                AppState.pendingSyncCount++;
                
                // Start a new task as AsyncTask, so as not to block thread.
                SyncStateNotifyTask task = new SyncStateNotifyTask
                (
                        context, 
                        AppState.masterSyncEnabled
                );
                
                // Launch the task.
                AsyncTaskHelper.executeTask(task);
            }
        }
    }
    
    
    /**
     * Opens the report gate, so the first settings change after the service starts is reported.
     */
    public static void init()
    {
        AppState.pendingSyncCount = 0;
    }
    
    
    /**
     * Gets the SYNC_OBSERVER_TYPE_SETTINGS value.
     * 
     * @return SYNC_OBSERVER_TYPE_SETTINGS
     */
    @SuppressLint("InlinedApi")
	public static int getSettingsObserverType()
    {
        return ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS;
    }
}
