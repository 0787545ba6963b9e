/*
 * Watches the system brightness settings and turns each change into a flag on AppState for other
 * code to poll. register subscribes to the brightness level always, and to the brightness mode
 * only when ApiLevel.isAboveApi8() is true. Unregistering drops both subscriptions at once.
 */
package tree;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build.VERSION_CODES;
import android.os.Handler;
import android.provider.Settings;

public class BrightnessObserver extends ContentObserver {
	
	public Context context;
	
	public BrightnessObserver(Handler handler, Context context) {
		super(handler);
		this.context = context;
	}	
	
	@Override
    public boolean deliverSelfNotifications() {
        return true;
    }
	
	@TargetApi(VERSION_CODES.FROYO)
	public void register(Context context) {
    	if (context != null) {
    		
    		if (ApiLevel.isAboveApi8()) {
    			context.getContentResolver().registerContentObserver (
        				Settings.System.getUriFor (Settings.System.SCREEN_BRIGHTNESS_MODE), 
        				false, this); 
    		}
    		
    	    context.getContentResolver().registerContentObserver (
    	    		Settings.System.getUriFor (Settings.System.SCREEN_BRIGHTNESS), 
    	    		false, this); 
    	}
	}
	
	public void unregister(Context context) {
		if (context != null) {
    	    context.getContentResolver().unregisterContentObserver(this);
		}
	}
	
	@Override
	public void onChange(boolean selfChange, Uri uri) {
		super.onChange(selfChange, uri);
		
		// The delivered URI is matched against each setting's URI, so one observer can serve both
		// subscriptions. A URI matching neither is ignored, and the flags are only ever set to
		// true here.
		if (uri.equals(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE))) {
			
			AppState.brightnessModeChanged = true;
			
		} else if (uri.equals(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS))) {
			
			AppState.brightnessChanged = true;
		}
	}
}
