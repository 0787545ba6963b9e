package tree;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;

/**
 * Content observer class for vibrate settings.
 * 
 */
public class VibrateSettingObserver extends ContentObserver
{
    public Context context;
    
    
    /**
     * onChange calls are delivered through the given handler.
     */
    public VibrateSettingObserver(Handler handler, Context context)
    {
        super(handler);
        
        this.context = context;
    }
    
    
    // METHODS
    /**
     * Registers this observer for the vibrate when ringing setting.
     * 
     * @param context The Context of the Application that contains the vibrate
     * setting.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void register(Context context)
    {
        if (context != null)
        {
            // Above API 22 the single-argument getUriFor is used, and older levels pass
            // CONTENT_URI explicitly. false watches only this key, not descendant URIs.
            context
            .getContentResolver()
            .registerContentObserver
            (
                ApiLevel.isAboveApi22()
                ?
                Settings.System.getUriFor(Settings.System.VIBRATE_WHEN_RINGING)
                :
                Settings.System.getUriFor(Settings.System.CONTENT_URI, Settings.System.VIBRATE_WHEN_RINGING),
                false, 
                this
            );
        }
    }
    
    /**
     * Unregisters this observer.
     * 
     * @param context The Context of the Application that contains the vibrate
     * setting.
     */
    public void unregister(Context context)
    {
        // A null context skips unregistering. The same instance that was registered is removed.
        if (context != null)
        {
            context
            .getContentResolver()
            .unregisterContentObserver(this);
        }
    }
    
    @Override
    public void onChange(boolean selfChange)
    {
        // Does nothing beyond the base class.
        super.onChange(selfChange);
    }
    
    /**
     * Also receive notifications of this observer's own changes.
     */
    @Override
    public boolean deliverSelfNotifications()
    {
        return true;
    }
}
