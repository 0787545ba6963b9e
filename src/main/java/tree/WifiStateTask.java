/*
 * Toggles Wi-Fi on a background thread. When Wi-Fi is on it is disabled; otherwise WifiUtils
 * reconnects a saved network unless Wi-Fi is already enabling. A cleared context makes the run do
 * nothing.
 */
package tree;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public class WifiStateTask extends AsyncTask
{
	public final WeakReference<Context> contextRef;

	public WifiStateTask(Context context)
	{
		contextRef = new WeakReference<>(context);
	}

	@Override
	public Object doInBackground(Object... voids)
	{
		Context context = contextRef.get();

		if (context != null)
		{
			if (WifiUtils.isWifiOn(context))
			{
				WifiUtils.disableWifi(context);
			} else
			{
				int state = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).
					getWifiState();

				if (state != WifiManager.WIFI_STATE_ENABLING)
				{
					WifiUtils.reconnectSavedWifi(context);
				}
			}
		}
		return null;
	}
}
