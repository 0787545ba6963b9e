/*
 * Builds the screen timeout text in the background and routes it on the main thread. It can become
 * a notification and can also go to one of two screens, chosen by AppState.currentScreen. The main
 * screen, found through MainActivityHolder, gets the text as a log line. The timeout screen, found
 * through ActivityHolder, gets onDone without the text. The two screens are tracked by separate
 * holders, so each branch reads its own.
 */
package tree;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import au.com.lorsaro.droidsetfree.MainActivity;
import au.com.lorsaro.droidsetfree.R;
import au.com.lorsaro.droidsetfree.ScreenTimeoutActivity;

/**
 * Reports a changed screen timeout: the timeout text becomes a notification when notify-all is on,
 * goes to the main screen's log while that screen is showing, and an open timeout screen reloads
 * its selection through onDone.
 */
public class TimeoutChangedEvent extends AsyncTask<Object, Object, String> {
	public final MainActivityHolder mainTracker = MainActivityHolder.getInstance();
	public final ActivityHolder screenTracker = ActivityHolder.getInstance();

	public final WeakReference<Context> contextRef;
	/**
	 * Picks the in-app wording of the timeout text over the external one.
	 */
	public boolean internal;

	public TimeoutChangedEvent(Context context, boolean internal) {
		this.contextRef = new WeakReference<>(context);
		this.internal = internal;
	}

	@Override
	public String doInBackground(Object... params) {
		final Context context = contextRef.get();
		// A collected context yields null, which onPostExecute treats as nothing to report.
		return context == null ? null : ScreenSettings.getScreenTimeoutText(context, internal);
	}

	@Override
	public void onPostExecute(String result) {
		super.onPostExecute(result);

		final Context context = contextRef.get();
		if (result == null || context == null) {
			return;
		}
		if (PrefsUtil.getBoolean(context, context.getString(R.string.code_pref_notify_all), false)) {
			PrefsUtil.showNotification(context, result);
		}
		// Calling equals on the constant name means a null currentScreen matches neither branch,
		// so only the notification can happen.
		if (MainActivity.class.getSimpleName().equals(AppState.currentScreen)) {
			Activity activity = mainTracker.activity;
			if (activity != null) {
				((ListenerActivity) activity).logMessage(result);
			}
		} else if (ScreenTimeoutActivity.class.getSimpleName().equals(AppState.currentScreen)) {
			Activity activity = screenTracker.activity;
			if (activity != null) {
				((OnDoneListener) activity).onDone();
			}
		}
	}
}
