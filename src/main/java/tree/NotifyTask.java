/*
 * Reads the GPS status text in the background and hands it to the UI. The context is held weakly,
 * so if it is collected first the result is null and nothing follows. When the text comes back, it
 * may post a notification. On the main screen it logs the text and signals a GPS change, but only
 * when the text differs from AppState.lastNotifiedText.
 */
package tree;

import android.content.Context;
import android.os.AsyncTask;

import au.com.lorsaro.droidsetfree.MainActivity;
import au.com.lorsaro.droidsetfree.R;

import java.lang.ref.WeakReference;

public class NotifyTask extends AsyncTask<Object, Object, Object> {
	
	public final WeakReference<Context> contextRef;
	public final MainActivityHolder helper;
	
	public NotifyTask(Context context) {
		
		helper = MainActivityHolder.getInstance();
		contextRef = new WeakReference<Context>(context);
	}
	
	@Override
	public Object doInBackground(Object... params) {
		
		String gpsStatus = null;
		
		Context context = contextRef.get();
		if (context != null) {
			
			gpsStatus = GpsUtils.getGpsStatusText(context);
		}
		
		return gpsStatus;
	}
	
	@Override
	public void onPostExecute(Object statusObj) {
		String status = (String) statusObj;
		
		super.onPostExecute(status);
		
		Context context = contextRef.get();
		if (status != null && context != null) {
			
			// Save last status
			if (PrefsUtil.getBoolean(context, context.getString(R.string.code_pref_notify_all), false)) PrefsUtil.showNotification(context, status);
			
			boolean isMain = false;
			// The activity is created here only to read its simple class name for comparison with
			// AppState.currentScreen.
			MainActivity mainActivity = new MainActivity();
			if (AppState.currentScreen != null) {
				if (AppState.currentScreen.equals(mainActivity.getClass().getSimpleName())) {
					isMain = true;
				}
			}
			
			if (isMain && helper.activity != null) {
				final ListenerActivity activity = (ListenerActivity) helper.activity;
				
				// Comparing with the last text stops identical status from being logged or
				// reported twice in a row.
				if (AppState.lastNotifiedText == null || 
						!AppState.lastNotifiedText.equals(status)) {
					
					activity.logObject(status);
					AppState.lastNotifiedText = status;
					activity.onGpsChanged();
				}
			}
		}
	}
}
