/*
 * Starts a NotifyTask when the location setting changes, choosing the broadcast by API level: the
 * mode-changed action above API 18 and the providers-changed action only below KitKat, so each
 * device reacts to one of the two. Intents with no action or another action are ignored.
 */
package tree;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;

public class LocationModeReceiver extends BroadcastReceiver {
	@Override
	@SuppressLint("InlinedApi")
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if(action != null) {
			if(action.equals(LocationManager.MODE_CHANGED_ACTION) && ApiLevel.isAboveApi18()) {
				AsyncTaskHelper.executeTask(new NotifyTask(context));
			} else if(action.equals(LocationManager.PROVIDERS_CHANGED_ACTION) && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				AsyncTaskHelper.executeTask(new NotifyTask(context));
			}
		}
	}
}
