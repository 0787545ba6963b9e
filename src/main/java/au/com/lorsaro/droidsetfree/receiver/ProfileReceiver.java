/*
 * Applies a scheduled profile when its custom broadcast arrives with activate set. Settings come
 * from extras, with false or 0 for any that are missing. A repeating profile is first rescheduled
 * through ProfileSaveTask. The profile is then applied through ApplyProfileTask only if its
 * scheduled time is recent, and an optional system profile runs ten seconds later through
 * SystemTask.
 */
package au.com.lorsaro.droidsetfree.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.format.DateUtils;

import java.util.List;

import tree.AsyncTaskHelper;
import tree.TextHelper;
import tree.PrefsUtil;
import tree.ApplyProfileTask;
import tree.ProfileSaveTask;
import tree.SystemTask;
import tree.DateTimeUtils;

public class ProfileReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		if (action != null)
		{
			if (action.equals("au.com.lorsaro.droidsetfree.action.PROFILE_RECEIVER"))
			{
				boolean activate = intent.getBooleanExtra("activate", false);
				boolean autosync = intent.getBooleanExtra("autosync", false);
				boolean bluetooth = intent.getBooleanExtra("bluetooth", false);
				boolean flight = intent.getBooleanExtra("flight", false);
				boolean network = intent.getBooleanExtra("network", false);
				boolean screenAutoBrightness = intent.getBooleanExtra("screenAutoBrightness", false);
				boolean screenRotation = intent.getBooleanExtra("screenRotation", false);
				boolean wifi = intent.getBooleanExtra("wifi", false);

				int ringmode = intent.getIntExtra("ringmode", 0);
				int screenBrightness = intent.getIntExtra("screenBrightness", 0);
				int screenTimeout = intent.getIntExtra("screenTimeout", 0);
				int system = intent.getIntExtra("system", 0);
				int theme = intent.getIntExtra("theme", 0);
				int volumeAlarm = intent.getIntExtra("volumeAlarm", 0);
				int volumeMedia = intent.getIntExtra("volumeMedia", 0);
				int volumeNotification = intent.getIntExtra("volumeNotification", 0);
				int volumeRingtone = intent.getIntExtra("volumeRingtone", 0);
				int volumeSystem = intent.getIntExtra("volumeSystem", 0);
				int volumeVoice = intent.getIntExtra("volumeVoice", 0);

				long time = intent.getLongExtra("time", 0);
				String profile = intent.getStringExtra("profile");
				String timestamp = DateTimeUtils.formatDateTime(System.currentTimeMillis(), 0, 0);

				// Nothing happens without activate. In the time check below, a profile scheduled
				// 30000 ms before now is applied and one 90000 ms before now is dropped. A missing
				// time extra is 0, so such a profile is always dropped.
				if (activate)
				{
					// A repeating profile is set again for the same time the next day
					if (intent.getBooleanExtra("repeat", false))
					{
						AsyncTaskHelper.executeTask(new ProfileSaveTask(context, intent.getIntExtra("id", -1)));
					}

					// Only process the intent if it arrived less than a minute ago
					if ((System.currentTimeMillis() - time) <= DateUtils.MINUTE_IN_MILLIS)
					{
						// Activate the profile
						AsyncTaskHelper.executeSerially(new ApplyProfileTask(context, profile, timestamp,
								theme, wifi, network, bluetooth, screenRotation, ringmode, volumeAlarm,
								volumeMedia, volumeNotification, volumeRingtone, volumeSystem,
								volumeVoice, screenAutoBrightness, screenBrightness, screenTimeout, autosync, flight));

						// Activate the systemprofile, if present
						if (system != -1)
						{
							// Clamps the index to 0..5, so 7 becomes 5 and -3 becomes 0. A missing
							// system extra is 0, not -1, so system profile 0 is then used.
							final int systemprofile = system < 0 ? 0 : system > 5 ? 5 : system;

							// The lookup runs 10000 ms later on the looper of the thread that
							// called onReceive, after the receiver has already returned.
							new Handler().postDelayed(() ->
							{
								try
								{
									List<String> systemprofiledetails = PrefsUtil.getCommands(context,
											systemprofile);

									if (systemprofiledetails.size() > 0)
									{
										// The second entry of the command list is the name handed
										// to SystemTask, and an empty list skips the task.
										String systemprofilename = systemprofiledetails.get(1);

										AsyncTaskHelper.executeSerially(new SystemTask(systemprofilename));
									}
								}
								catch (Exception e)
								{
									// Any failure in the delayed lookup is logged rather than
									// thrown onto the looper thread.
									TextHelper.appendErrorAndLog(new StringBuilder(), "Exception: ", e, "ProfileReceiver");
								}
							}, 10000);
						}
					}
				}
			}
		}
	}
}
