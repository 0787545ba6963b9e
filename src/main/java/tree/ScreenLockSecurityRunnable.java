/*
 * Opens the system lock-screen settings from the main screen, choosing how by API level. Any
 * exception shows the unsupported message and then logs the error under MainActivity.TAG into a
 * new StringBuilder. This includes the exception thrown for a null intent.
 */
package tree;

import android.content.Intent;

import au.com.lorsaro.droidsetfree.MainActivity;

public class ScreenLockSecurityRunnable implements Runnable {
	public final MainActivity activity;

	public ScreenLockSecurityRunnable(MainActivity act) {
		activity = act;
	}

	@Override
	public void run() {
		try {
			// Above API 23, lock settings open directly. Otherwise an intent is launched; a null
			// intent throws so it reaches the same failure path.
			if(ApiLevel.isAboveApi23()) {
				MainActivity.getContext(activity);
				DeviceAdmin.openLockSettings();
			} else {
				Intent launchIntent = DeviceAdmin.createLockSettingsIntent(MainActivity.getContext(activity));
				if (launchIntent != null) {
					// The intent is started from the same context that was used to build it.
					MainActivity.getContext(activity).startActivity(launchIntent);
				} else {
					throw new Exception();
				}
			}
		} catch(Exception e) {
			MainActivity.showUnsupportedMessage(activity);
			TextHelper.appendErrorAndLog(new StringBuilder(), "Exception: ", e, MainActivity.TAG);
		}
	}
}
