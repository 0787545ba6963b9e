/*
 * Content observer that, on each reported change, starts a ScreenBrightnessTask built from the
 * inherited context and the current AppState.enabled flag.
 */
package tree;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import au.com.lorsaro.droidsetfree.service.ScreenBrightnessService;

public class ScreenBrightnessObserver extends BrightnessObserver {

	public ScreenBrightnessObserver(ScreenBrightnessService screenBrightnessService, Handler handler, Context context) {
		super(handler, context);
	}

	@Override
	public void onChange(boolean selfChange, Uri uri) {
		super.onChange(selfChange, uri);
		// The inherited context may be null, and in that case no task is started.
		if (context != null) {
			AsyncTaskHelper.executeTask(new ScreenBrightnessTask(context, AppState.enabled));
		}
	}
}
