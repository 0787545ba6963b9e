/*
 * On each change, turns the vibrate-when-ringing value into a ringer mode and passes it to a
 * StatusFetchTask. A value of 0 gives RINGER_MODE_NORMAL and any other value gives
 * RINGER_MODE_NORMAL + 1. Nothing runs while the inherited context is null.
 */
package tree;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;

import au.com.lorsaro.droidsetfree.service.AudioService;

public class VolumeObserver extends VibrateSettingObserver
{
	public VolumeObserver(AudioService audioService, Handler handler, Context context)
	{
		super(handler, context);
	}

	@Override
	public void onChange(boolean selfChange)
	{
		super.onChange(selfChange);

		if (context != null)
		{
			int ringerMode = VolumeUtils.getVibrateWhenRinging(context) == 0 ?
				AudioManager.RINGER_MODE_NORMAL : AudioManager.RINGER_MODE_NORMAL + 1;

			AsyncTaskHelper.executeTask(new StatusFetchTask(context, ringerMode));
		}
	}
}
