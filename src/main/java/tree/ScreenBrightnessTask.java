/*
 * Builds the brightness description off the main thread and, back on the main thread, shows it as
 * a notification and hands it to whichever tracked screen is open. doInBackground chooses mode
 * text or level text from AppState.showModeText. onPostExecute notifies when the notify-all pref
 * is on, logs the text to MainActivity unless it equals AppState.lastMessage, and calls onDone on
 * ScreenBrightnessActivity.
 */
package tree;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import au.com.lorsaro.droidsetfree.MainActivity;
import au.com.lorsaro.droidsetfree.R;
import au.com.lorsaro.droidsetfree.ScreenBrightnessActivity;

import java.lang.ref.WeakReference;

public class ScreenBrightnessTask extends AsyncTask<String, String, String> {
	/**
	 * Each tracker holds the activity of one screen; both are read only in onPostExecute.
	 */
	public final MainActivityHolder activityTracker = MainActivityHolder.getInstance();
	public final ActivityHolder screenTracker = ActivityHolder.getInstance();

	public final WeakReference<Context> contextRef;
	public boolean autoMode;

	/**
	 * Set display brightness as percentage or mode text
	 */
	public ScreenBrightnessTask(Context ctx, boolean auto) {
		this.contextRef = new WeakReference<>(ctx);
		this.autoMode = auto;
	}

	@Override
	public String doInBackground(String... params) {
		String result = null;

		final Context context = this.contextRef.get();
		if(context != null) {
			if(AppState.showModeText) {
				result = ScreenSettings.getBrightnessModeText(context, autoMode);
			} else {
				// Level text is built from the current brightness percent plus the auto flag.
				result = ScreenSettings.getBrightnessLevelText(context, ScreenSettings.getBrightnessPercent(context), autoMode);
			}
		}
		return result;
	}

	@Override
	public void onPostExecute(String result) {
		String description = result;
		super.onPostExecute(description);

		final Context context = this.contextRef.get();
		if(description != null && context != null) {
			//display notification
			// The notification is independent of which screen is showing.
			if(PrefsUtil.getBoolean(context, context.getString(R.string.code_pref_notify_all), false)) {
				PrefsUtil.showNotification(context, description);
			}

			// A new MainActivity instance is made only to read its simple class name.
			String targetActivity = new MainActivity().getClass().getSimpleName();
			if(AppState.currentScreen != null && AppState.currentScreen.equals(targetActivity)) {  //skip update if viewing another screen
				Activity activity = activityTracker.activity;
				if(activity != null) {
					ListenerActivity displayActivity = (ListenerActivity) activity;
					// lastMessage is updated only after a message is logged, so the same
					// description arriving again is not logged twice.
					if(AppState.lastMessage != null && AppState.lastMessage.equals(description)) {  //skip the update if no change
						return;
					}
					displayActivity.logMessage(description);
					AppState.lastMessage = description;
				}
			}

			targetActivity = new ScreenBrightnessActivity().getClass().getSimpleName();
			if(AppState.currentScreen != null && AppState.currentScreen.equals(targetActivity)) {
				Activity activity = screenTracker.activity;
				// The tracked activity must implement OnDoneListener.
				if(activity != null) {
					((OnDoneListener) activity).onDone();
				}
			}
		}
	}
}
