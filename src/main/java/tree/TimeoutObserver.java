/*
 * On each change notification, reconciles the system screen-off timeout with the saved value and
 * AppState, then posts a TimeoutChangedEvent.
 */
package tree;

import android.content.Context;
import android.os.Handler;

import au.com.lorsaro.droidsetfree.R;
import au.com.lorsaro.droidsetfree.service.ScreenTimeoutService;

public class TimeoutObserver extends ScreenTimeoutObserver {

	public TimeoutObserver(ScreenTimeoutService screenTimeoutService, Handler handler, Context context) {
		super(handler, context);
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		if (context != null) {
			final int timeout = ScreenSettings.getScreenOffTimeout(context);
			final int timeoutSaved = PrefsUtil.getInt(context, context.getString(R.string.code_timeout_value), 15000);
			// While a change is pending, the saved value (default 15000) is reported in place of
			// the system value. For example, saved 30000 against system 60000 gives a current
			// timeout of 30000, clears the flag, and writes 30000 to the system.
			AppState.currentTimeout = AppState.timeoutPending ? timeoutSaved : timeout;
			if (AppState.timeoutPending && timeoutSaved != timeout) {
				// The flag is cleared before the write, so later notifications report the system
				// value. If the pending values are already equal, the flag stays set.
				AppState.timeoutPending = false;
				ScreenSettings.setScreenTimeout(context, timeoutSaved);
			}
			AsyncTaskHelper.executeTask(new TimeoutChangedEvent(context, AppState.enabled));
		}
	}
}
