/*
 * Rotation observer subclass that, on each change, starts a ScreenTask with the inherited context
 * and the current AppState.enabled flag.
 */
package tree;

import android.content.Context;
import android.os.Handler;

import au.com.lorsaro.droidsetfree.service.ScreenService;

public class ScreenStateObserver extends RotationObserver {

	public ScreenStateObserver(ScreenService screenService, Handler handler, Context context) {
		super(handler, context);
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		// Without an inherited context, no task is started.
		if (context != null) {
			AsyncTaskHelper.executeTask(new ScreenTask(context, AppState.enabled));
		}
	}
}
