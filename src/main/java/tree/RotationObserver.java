/*
 * Subscribes to the system auto-rotate setting through a context's content resolver. register and
 * unregister do nothing for a null context. onChange only defers to the base class, so changes
 * arrive but no state is updated.
 */
package tree;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

public class RotationObserver extends ContentObserver {
	
	public Context context;
	
	public RotationObserver(Handler handler, Context context) {
		super(handler);
		this.context = context;
	}	
	
	@Override
    public boolean deliverSelfNotifications() {
        return true;
    }
	
	public void register(Context context) {
    	if (context != null) {
    	    context.getContentResolver().registerContentObserver (
    	    		Settings.System.getUriFor (Settings.System.ACCELEROMETER_ROTATION), 
    	    		false, this); 
    	}
	}
	
	public void unregister(Context context) {
		if (context != null) {
    	    context.getContentResolver().unregisterContentObserver(this);
		}
	}
	
	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
	}
}
