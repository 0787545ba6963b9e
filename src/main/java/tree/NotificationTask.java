package tree;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import au.com.lorsaro.droidsetfree.MainActivity;
import au.com.lorsaro.droidsetfree.R;

import java.lang.ref.WeakReference;

/**
 * Task that builds the airplane mode message and shows it on the main screen.
 * 
 */
public class NotificationTask extends AsyncTask
{
    /**
     * Weak reference, so the task does not keep the context alive. A cleared context yields a null
     * result and no UI work.
     */
    public final WeakReference<Context> contextRef;

    public final MainActivityHolder holder = MainActivityHolder.getInstance();
    
    
    /**
     * Initialises the new instance of the NotificationTask class. 
     * 
     * @param context The context.
     */
    public NotificationTask(Context context)
    {
        contextRef = new WeakReference<Context>(context);
    }
    
    
    @Override
    public Object doInBackground(Object[] params)
    {
        Context context = contextRef.get();
        
        String message = null;
        
        if (context != null)
        {
            // Build initial airplane mode message with notify flag.
            message = AirplaneMode.getAirplaneModeLabel(context, AppState.notifyFlag);
            
            // Reset notify flag after message is built.
            AppState.notifyFlag = false;
        }
        
        // notifyFlag is cleared on the background thread right after use. Later messages are built
        // without it unless it is set again.
        return message;
    }
    
    @Override
    public void onPostExecute(Object result)
    {
        super.onPostExecute(result);
        
        Context context = contextRef.get();
        
        if (result != null && context != null)
        {
            boolean pushNotify = PrefsUtil.getBoolean(
                    context, 
                    context.getString(R.string.code_pref_notify_all), 
                    false
            );
            
            
            // With notify all enabled, the message is notified even when MainActivity is not current.
            if (pushNotify)
            {
                PrefsUtil.showNotification(context, (String)result);
            }
            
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
                // The holder's activity must be a ListenerActivity for the cast below to succeed.
                Activity currentActivity = holder.activity;
                
                if (currentActivity != null)
                {
                    // Update UI text.
                    ListenerActivity activity = (ListenerActivity)currentActivity;
                    
                    activity.logMessage((String)result);
                    activity.onPlaneChanged();
                }
            }
        }
    }
}
