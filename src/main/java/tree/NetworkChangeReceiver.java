package tree;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import au.com.lorsaro.droidsetfree.MainActivity;
import au.com.lorsaro.droidsetfree.R;

/**
 * Reads state from connectivity and Wi-Fi broadcasts, then always starts a WifiStatusTask. When
 * Wi-Fi is on and connected it also starts a sync task.
 */
public class NetworkChangeReceiver extends BroadcastReceiver
{
	/**
	 * Request code passed along with the phone permission request.
	 */
	public static int permissionRequestCode = 1;

	public final MainActivityHolder mainActivityHolder = MainActivityHolder.getInstance();
	public final PermissionHelper permissionHelper = new PermissionHelper();
	public final String[] requiredPermissions = new String[] {Manifest.permission.READ_PHONE_STATE};

	public final void startSync(Context context)
	{
		SyncTask syncTask = new SyncTask(context);
		AsyncTaskHelper.executeTask(syncTask);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// These defaults reach WifiStatusTask unchanged for actions that do not set them: null
		// info, not down, -1 and 0.
		NetworkInfo networkInfo = null;
		boolean networkWasDown = false;
		int newSupplicantState = -1;
		int supplicantError = 0;

		String action = intent.getAction();

		if(action != null)
		{
			if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
			{
				networkWasDown = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

				// The two accepted pairs are data disabled with state 0, and data enabled with
				// state 2.
				if(!TelephonyUtil.isMobileDataEnabled(context) && TelephonyUtil.getDataState(context) == TelephonyManager.DATA_DISCONNECTED
						|| TelephonyUtil.isMobileDataEnabled(context) && TelephonyUtil.getDataState(context) == TelephonyManager.DATA_CONNECTED)
				{
					new MainActivity();
					String currentScreen = AppState.currentScreen;
					if(currentScreen != null && currentScreen.equals(MainActivity.class.getSimpleName()))
					{
						Activity activity = mainActivityHolder.activity;
						if(activity != null)
						{
							// Assumes the held activity implements ListenerActivity; any other
							// type throws ClassCastException.
							ListenerActivity listenerActivity = (ListenerActivity) activity;
							// Without the phone permission the main screen is brought up to handle the change
							if(!permissionHelper.checkPermissions(activity, context, permissionRequestCode, requiredPermissions))
							{
								Intent mainIntent = new Intent(context, MainActivity.class);
								mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								mainIntent.putExtra(context.getString(R.string.code_intent_extra_network_activity), true);
								mainIntent.putExtra(context.getString(R.string.code_intent_extra_network_parcel_1), true);
								context.startActivity(mainIntent);
							}
						}
					}
				}
			}
			else if(action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION))
			{
				networkInfo = WifiUtils.getWifiNetworkInfo(context);
			}
			else if(action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION))
			{
				intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
				supplicantError = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0);
			}
			else if(action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION))
			{
				newSupplicantState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
			}
		}

		WifiStatusTask wifiStateTask = new WifiStatusTask(context, networkInfo, networkWasDown, newSupplicantState, supplicantError);
		AsyncTaskHelper.executeTask(wifiStateTask);

		if(WifiUtils.getNetworkState(context) == NetworkInfo.State.CONNECTED && WifiUtils.isWifiOn(context))
		{
			// Setting 0, or setting 2 with the auto-sync option on, enables sync. startSync runs in both
			// branches because SyncTask reads the flag to choose between syncing and cancelling.
			if(AutoSyncUtil.getAutoSyncSetting(context) == 0
					|| AutoSyncUtil.getAutoSyncSetting(context) == 2 && PrefsUtil.isAutoSyncOptionEnabled(context))
			{
				AppState.syncEnabled = true;
				startSync(context);
			}
			else
			{
				AppState.syncEnabled = false;
				startSync(context);
			}
		}
	}
}
