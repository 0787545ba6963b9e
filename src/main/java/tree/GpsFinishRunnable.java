package tree;

import au.com.lorsaro.droidsetfree.GpsActivity;

/**
 * Stops GPS updates in the activity before finish() is called on it.
 */
public class GpsFinishRunnable implements Runnable
{
    public final GpsActivity activity;
    
    
    public GpsFinishRunnable(GpsActivity activity)
    {
        this.activity = activity;
    }
    
    
    @Override
    public void run()
    {
        // Stop GPS updates in the GpsActivity.
        GpsActivity.triggerResetPreferences(activity);
        
        // Finish current GpsActivity.
        activity.finish();
    }
}
