package tree;

import au.com.lorsaro.droidsetfree.GpsActivity;

/**
 * Clears the activity's pending location choice before finish() is called on it.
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
        // Forget the pending choice of the GpsActivity.
        GpsActivity.triggerResetPreferences(activity);
        
        // Finish current GpsActivity.
        activity.finish();
    }
}
