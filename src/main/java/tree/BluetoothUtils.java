/*
 * Reads and changes the device Bluetooth state through the default BluetoothAdapter and turns that
 * state into display strings from the app's resources. Every call that touches the adapter checks
 * first that a default adapter exists. On a device without Bluetooth this gives false, an "off" or
 * "not available" label, or no action, instead of a null dereference. isPanConnected is the shared
 * test behind both network labels and restoreBluetoothState. restoreBluetoothState combines the
 * system BLUETOOTH_ON setting with a saved preference. The methods keep no state between calls.
 */
package tree;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import au.com.lorsaro.droidsetfree.R;

public final class BluetoothUtils
{
	static
	{
		ClassNames.getSimpleClassName(BluetoothUtils.class);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public static boolean isPanConnected(Context context)
	{
		// Stays null unless the API level is above HONEYCOMB_MR1 and an adapter exists, and that
		// decides both branches below.
		NetworkInfo netInfoPan = null;
		if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) &&
			(BluetoothAdapter.getDefaultAdapter() != null))
		{
			ConnectivityManager connectivityManager = (ConnectivityManager)
				context.getSystemService(Context.CONNECTIVITY_SERVICE);
			netInfoPan = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_BLUETOOTH);
		}

		boolean blueToothPan = false;

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1)
		{
			// Above HONEYCOMB_MR1 the result is true only when ConnectivityManager returns network
			// info for TYPE_BLUETOOTH and its type matches.
			if ((netInfoPan != null) &&
				(netInfoPan.getType() == ConnectivityManager.TYPE_BLUETOOTH))
			{
				blueToothPan = true;
			}
		} else
		{
			// On levels up to HONEYCOMB_MR1 netInfoPan is never assigned, so this branch returns
			// true exactly when a default adapter exists.
			if ((netInfoPan != null) ||
				(BluetoothAdapter.getDefaultAdapter() == null))
			{
				blueToothPan = false;
			} else
			{
				blueToothPan = true;
			}
		}
		return blueToothPan;
	}

	public static void enableBluetooth()
	{
		if (BluetoothAdapter.getDefaultAdapter() != null)
		{
			BluetoothAdapter.getDefaultAdapter().enable();
		}
	}

	public static String getBluetoothStateLabel(Context context)
	{
		if (isBluetoothEnabled())
		{
			return context.getString(R.string.bluetooth_state_on);
		} else
		{
			return context.getString(R.string.bluetooth_state_off);
		}
	}

	public static String getBluetoothNetworkLeLabel(Context context)
	{
		// Starts as the not-available text. Each check below can only switch it to available,
		// never back, so passing either block is enough. The newer path also requires
		// SystemFeatures.hasBluetooth.
		String label = context.getString(R.string.bluetooth_network_le_not_available);

		if (ApiLevel.isApi7())
		{
			if (BluetoothUtils.isPanConnected(context))
			{
				label = context.getString(R.string.bluetooth_network_le_available);
			}
		}

		if (ApiLevel.isAboveApi17())
		{
			if (BluetoothUtils.isPanConnected(context))
			{
				if (SystemFeatures.hasBluetooth(context))
				{
					label = context.getString(R.string.bluetooth_network_le_available);
				}
			}
		}

		return label;
	}

	public static void disableBluetooth()
	{
		if (BluetoothAdapter.getDefaultAdapter() != null)
		{
			BluetoothAdapter.getDefaultAdapter().disable();
		}
	}

	public static boolean isBluetoothEnabled()
	{
		return (BluetoothAdapter.getDefaultAdapter() != null) && (BluetoothAdapter.getDefaultAdapter().isEnabled());
	}

	public static String getBluetoothNetworkLabel(Context context)
	{
		// Same scheme as getBluetoothNetworkLeLabel, except that the second check uses isAboveApi7
		// instead of isAboveApi17.
		String label = context.getString(R.string.bluetooth_network_not_available);

		if (ApiLevel.isApi7())
		{
			if (BluetoothUtils.isPanConnected(context))
			{
				label = context.getString(R.string.bluetooth_network_available);
			}
		}

		if (ApiLevel.isAboveApi7())
		{
			if (BluetoothUtils.isPanConnected(context))
			{
				if (SystemFeatures.hasBluetooth(context))
				{
					label = context.getString(R.string.bluetooth_network_available);
				}
			}
		}

		return label;
	}

	@SuppressLint("NewApi")
	public static void restoreBluetoothState(Context context)
	{
		// Does nothing unless a PAN connection is reported and an adapter exists. The method only
		// ever enables Bluetooth and never disables it.
		if (isPanConnected(context) && (BluetoothAdapter.getDefaultAdapter() != null))
		{
			boolean previousState = false;
			boolean currentState;

			// Above API 16 the flag is read from Settings.Global, otherwise from Settings.Secure.
			// A missing value counts as 0, which means off.
			if (ApiLevel.isAboveApi16())
			{
				currentState = Settings.Global.getInt(context.getContentResolver(),
					Settings.Global.BLUETOOTH_ON, 0) == 1;
			} else
			{
				currentState = Settings.Secure.getInt(context.getContentResolver(),
					Settings.Secure.BLUETOOTH_ON, 0) == 1;
			}
			previousState = PrefsUtil.getBoolean(context, context.getString(R.string.code_bluetooth_previous_state), false);

			// Either source saying on is enough. For example, a current value of off with a saved
			// value of true still enables Bluetooth.
			if (currentState || previousState)
			{
				BluetoothAdapter.getDefaultAdapter().enable();
			}
		}
	}

	public static String getBluetoothStateText(Context context, int state)
	{
		String stateText = null;

		switch (state)
		{
			case BluetoothAdapter.STATE_OFF:
				stateText = context.getString(R.string.bluetooth_state_off);
				break;

			case BluetoothAdapter.STATE_TURNING_ON:
				stateText = context.getString(R.string.bluetooth_state_turning_on) + "\u2026";
				break;

			case BluetoothAdapter.STATE_ON:
				stateText = context.getString(R.string.bluetooth_state_on);
				break;

			case BluetoothAdapter.STATE_TURNING_OFF:
				stateText = context.getString(R.string.bluetooth_state_turning_off) + "\u2026";
				break;

			// Any other state value leaves stateText null, which is what callers receive.
			default:
				break;
		}

		return stateText;
	}
}
