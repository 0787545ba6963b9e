package tree;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import au.com.lorsaro.droidsetfree.MainActivity;

import java.lang.ref.WeakReference;

/**
 * Asynchronous task to toggle GPS.
 * 
 */
public class GpsRootTask extends AsyncTask
{
    /**
     * Weak reference, so the task does not keep the context alive. A cleared context yields a null
     * result.
     */
    public final WeakReference<Context> contextRef;
    
    public final MainActivityHolder mainActivityHolder = MainActivityHolder.getInstance();
    
    
    /**
     * Passed unchanged to getEncodedGpsMethod when the command is built.
     */
    public boolean forceRoot;
    
    
    public GpsRootTask(Context context, boolean useRoot)
    {
        contextRef = new WeakReference<Context>(context);
        forceRoot = useRoot;
    }
    
    
    @Override
    public Object doInBackground(Object[] params)
    {
        String message = null;
        
        Context context = contextRef.get();
        
        if (context != null)
        {
            try
            {
                // Build command string for root.
                String command = GpsUtils.getEncodedGpsMethod(context, forceRoot);
                
                // A null command skips the root call, but the GPS state is still read. The command
                // is run as a single -c argument.
                if (command != null)
                {
                    // Run the command as root
                    RootShell.runSuCommandWithArgs("-c" , command);
                }
                
                // Build message from the new GPS mode.
                boolean gpsState = GpsUtils.isGpsEnabled(context);
                
                // The message stays null when GPS is off or an exception is thrown.
                if (gpsState)
                {
                    // Only build feedback message if GPS is turned on.
                    message = GpsUtils.getGpsMethodDescription(context);
                }
            }
            catch (Exception ex)
            {
                TextHelper.appendErrorAndLog
                (
                        new StringBuilder(), 
                        "Exception: ", 
                        ex, 
                        "GpsRootTask"
                );
            }
        }
        
        return message;
    }
    
    @Override
    public void onPostExecute(Object result)
    {
        super.onPostExecute(result);
        
        // Get class name for MainActivity.
        String mainActivityName = (new MainActivity()).getClass().getSimpleName();
        
        // Only update the current activity if it is MainActivity.
        if 
        ( 
                AppState.currentScreen != null
                && 
                AppState.currentScreen.equals(mainActivityName) 
        )
        {
            Activity currentActivity = mainActivityHolder.activity;
            
            if (currentActivity != null)
            {
                // The GPS toggle is refreshed even for a null result, as when GPS was turned off.
                ListenerActivity activity = (ListenerActivity)currentActivity;
                
                activity.onGpsChanged();
                
                // replaceAll treats lineBreak as a regular expression, so metacharacters in it
                // change what is replaced.
                if (result != null)
                {
                    // Feedback message exists.
                    
                    String message = ((String)result).replaceAll(AppState.lineBreak, ": ");
                    
                    // Show feedback message on Main Activity.
                    activity.logMessage(message);
                }
            }
        }
    }
}
