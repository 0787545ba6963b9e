/*
 * Builds up to three Wi-Fi status lines in the background, then notifies and logs them on the main
 * thread and tells the main screen its Wi-Fi toggle changed. In connectivity-only mode no lines
 * are built. Instead Wi-Fi is disabled unless the network info reports it both available and
 * connected. In either mode, while AppState.enabled is false, the current Wi-Fi state is stored
 * under code_wifi_previous_state. notifyMode and savedState decide which lines are built and
 * whether the last one becomes a notification.
 */
package tree;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Parcelable;

import au.com.lorsaro.droidsetfree.MainActivity;
import au.com.lorsaro.droidsetfree.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Either collects Wi-Fi status lines for display or, in connectivity-only mode, turns Wi-Fi off
 * when it is not connected. The context is held weakly, so a finished task cannot keep an Activity
 * alive.
 */
public class WifiStatusTask extends AsyncTask {

	public final WeakReference<Context> contextRef;
	public Parcelable savedState;
	public final MainActivityHolder registry;
	public boolean connectivityOnly;
	public int notifyMode;
	public int flags;

	public WifiStatusTask(final Context context, final Parcelable state, final boolean connectivityOnly, final int notifyMode, final int flags) {
		super();
		registry = MainActivityHolder.getInstance();
		this.contextRef = new WeakReference<>(context);
		this.savedState = state;
		this.connectivityOnly = connectivityOnly;
		this.notifyMode = notifyMode;
		this.flags = flags;
	}

	@Override
	public ArrayList<String> doInBackground(final Object[] params) {
		final ArrayList<String> results = new ArrayList<>();
		final Context context = contextRef.get();
		if (context != null) {
			if (!connectivityOnly) {
				// A notifyMode of -1 leaves out the Wi-Fi state line, and a null savedState leaves
				// out the network state line. The list therefore holds one to three lines and
				// always ends with the connected-SSID text.
				if (notifyMode != -1) {
					//Get the Wi-Fi enabled state
					results.add(WifiUtils.getWifiStateText(context, notifyMode));
				}

				if (savedState != null) {
					//Get the textual network state representation
					results.add(WifiUtils.getNetworkStateText(context, savedState));
				}
				//Get the currently connected SSID
				results.add(WifiUtils.getWifiConnectedText(context));
			} else {
				boolean isWifiConnected = false;
				final NetworkInfo networkInfo = WifiUtils.getWifiNetworkInfo(context);
				// All three checks must pass. A null info, or one that is available but not
				// connected, counts as not connected.
				if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
					isWifiConnected = true;
				}
				//Turn Wi-Fi off when there is no connection
				if (!isWifiConnected) {
					WifiUtils.disableWifi(context);
				}
			}
			//Remember the current Wi-Fi state while the app is not enabled
			if (!AppState.enabled) {
				// Written in both modes, after any disableWifi call above.
				PrefsUtil.putBoolean(context, context.getString(R.string.code_wifi_previous_state), WifiUtils.isWifiOn(context));
			}
		}
		return results;
	}

	@Override
	public void onPostExecute(final Object o) {
		// The cast holds because doInBackground always returns an ArrayList of strings.
		final ArrayList<String> list = (ArrayList<String>) o;
		super.onPostExecute(list);
		final Context context = contextRef.get();
		// An empty result list, as in connectivity-only mode, delivers nothing, not even
		// onFinished.
		if (list != null && !list.isEmpty() && context != null) {
			new MainActivity();

			for (int i = 0; i < list.size(); i++) {
				// Only the last line, the connected-SSID text, can become a notification, and only
				// when the notify-all preference is on.
				if (list.size() - i == 1) {
					// i is the last index when list.size() - i == 1; for example, with three lines
					// that is i = 2. The line qualifies when notifyMode is 1 or 3, or when
					// savedState reports CONNECTED or DISCONNECTED.
					if ((notifyMode == 1 || notifyMode == 3 || WifiUtils.getNetworkStateOf(savedState) == NetworkInfo.State.CONNECTED || WifiUtils.getNetworkStateOf(savedState) == NetworkInfo.State.DISCONNECTED)
							&& PrefsUtil.getBoolean(context, context.getString(R.string.code_pref_notify_all), false)) {
						PrefsUtil.showNotification(context, list.get(i));
					}
				}
				// Lines are forwarded only while MainActivity is the active screen and registered.
				if (AppState.currentScreen != null && AppState.currentScreen.equals(MainActivity.class.getSimpleName())) {
					if (registry.activity != null) {
						((ListenerActivity) registry.activity).logMessage(list.get(i));
					}
				}
			}
			//Free up the list resource now that we're finished with it
			list.clear();
			// Called once after all lines are delivered, not once per line.
			if (AppState.currentScreen != null && AppState.currentScreen.equals(MainActivity.class.getSimpleName())) {
				if (registry.activity != null) {
					((ListenerActivity) registry.activity).onWifiChanged();
				}
			}
		}
	}
}
