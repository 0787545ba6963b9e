/*
 * Reads and changes Wi-Fi and network state and turns states into display text. Reads through
 * ConnectivityManager must first pass an ACCESS_NETWORK_STATE permission check against
 * MainActivityHolder's activity, so a failed check looks the same as no Wi-Fi. restoreWifiState
 * goes through isWifiAvailable and getWifiNetworkInfo before calling reconnectSavedWifi, which,
 * like disableWifi, blocks while it polls the Wi-Fi state.
 */
package tree;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.provider.Settings;

import au.com.lorsaro.droidsetfree.R;

import java.util.List;

public final class WifiUtils {

  /**
   * Shared by getWifiNetworkInfo and getNetworkState, which both call checkPermissions with
   * request code 1 and NETWORK_PERMISSIONS.
   */
  public static final PermissionHelper permissionHelper = new PermissionHelper();

  public static final String[] NETWORK_PERMISSIONS = {"android.permission.ACCESS_NETWORK_STATE"};

  /**
   * Defaults to the not-available text. On API 7 availability alone switches it, while isAboveApi7
   * also needs the hasWifi feature; if neither API check passes, the default stays.
   */
  public static String getWifiAvailabilityText(Context context) {
    String text = context.getString(R.string.wifi_network_not_available);
    if (ApiLevel.isApi7() && isWifiAvailable(context)) {
      text = context.getString(R.string.wifi_network_available);
    }
    if (ApiLevel.isAboveApi7() && isWifiAvailable(context) && SystemFeatures.hasWifi(context)) {
      text = context.getString(R.string.wifi_network_available);
    }
    return (text);
  }

  /**
   * False whenever getWifiNetworkInfo returns null, so a missing service or a failed permission
   * check reads the same as an unavailable network.
   */
  public static boolean isWifiAvailable(Context context) {
    boolean availability = false;
    NetworkInfo ni = getWifiNetworkInfo(context);
    if (ni != null) {
      availability = ni.isAvailable();
    }
    return (availability);
  }

  /**
   * Returns null when the connectivity service is missing or the permission check against
   * MainActivityHolder's activity fails. Callers must handle null.
   */
  public static NetworkInfo getWifiNetworkInfo(Context context) {
    NetworkInfo ni = null;
    if (context.getSystemService(Context.CONNECTIVITY_SERVICE) != null) {
      MainActivityHolder holder = MainActivityHolder.getInstance();
      if (permissionHelper.checkPermissions(holder.activity, context, 1, NETWORK_PERMISSIONS)) {
        ni = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
      }
    }
    return (ni);
  }

  @SuppressLint("NewApi")
  @SuppressWarnings("deprecation")
  public static void restoreWifiState(Context context) {

    // When Wi-Fi is unavailable, including after a failed permission check, the stored previous
    // state is never consulted.
    if(!isWifiAvailable(context)){
      return;
    }

    boolean isWifiEnabled = false;
    // Reads the global setting above API 16 and the secure one otherwise; a missing setting
    // defaults to 0 and counts as off, and only 1 counts as on.
    if (ApiLevel.isAboveApi16()) {
      isWifiEnabled = android.provider.Settings.Global.getInt(context.getContentResolver(), Settings.Global.WIFI_ON, 0) == 1;
    } else {
      isWifiEnabled = android.provider.Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.WIFI_ON, 0) == 1;
    }
    boolean wasWifiEnabled = PrefsUtil.getBoolean(context, context.getString(R.string.code_wifi_previous_state), false);
    // Reconnects when Wi-Fi is on now or was recorded as on, so a setting of 0 with a stored
    // previous state of true still reconnects. This blocks for up to 10 s, so the caller must be
    // off the main thread.
    if (isWifiEnabled || wasWifiEnabled) {
      WifiUtils.reconnectSavedWifi(context);
    }
  }

  public static String getWifiConnectedText(Context context) {
    return (context.getString(R.string.wifi_connected));
  }

  public static boolean isWifiOn(Context context) {
    return (((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());
  }

  public static final String TAG = ClassNames.getSimpleClassName(WifiUtils.class);

  /**
   * Blocks the calling thread, polling every 500 ms until the state is ENABLED, so call it off the
   * main thread. Polling stops at once when the request is refused, after 10 s, or on an
   * interrupt, which is logged.
   */
  public static void reconnectSavedWifi(Context context) {
    WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    if (wifiManager != null) {

      boolean accepted = wifiManager.setWifiEnabled(true);

      for (int i = 0; accepted && i < 20 && wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED; i++) {
        try {
          Thread.sleep(500);
        } catch (InterruptedException e) {
          LogHelper.logMessage(TAG, LogHelper.getCallerLocation() + "InterruptedException: " + e.fillInStackTrace());
          break;
        }
      }

      // After the wait, whether or not Wi-Fi reached ENABLED, the first configured network whose
      // SSID matches the current connection's SSID, ignoring case, is enabled without disabling
      // the others and then reconnected. With no match, or with a null list or SSID, only the
      // enable request has been made.
      List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();

      String connectedSSID = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getSSID();

      if (configs != null && connectedSSID != null) {
        for (WifiConfiguration network : configs) {
          String ssid = network.SSID;
          if (ssid != null && ssid.equalsIgnoreCase(connectedSSID)) {
            wifiManager.enableNetwork(network.networkId, false);
            wifiManager.reconnect();
            break;
          }
        }
      }

    }
  }

  /**
   * Uses the same polling as reconnectSavedWifi, waiting up to 10 s for DISABLED, so it also
   * blocks its thread; disconnect() runs afterwards even if the request was refused or the wait
   * timed out.
   */
  @SuppressWarnings("deprecation")
  public static void disableWifi(Context context) {

    WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    if (wifiManager != null) {

      boolean accepted = wifiManager.setWifiEnabled(false);

      for (int i = 0; accepted && i < 20 && wifiManager.getWifiState() != WifiManager.WIFI_STATE_DISABLED; i++) {
        try {
          Thread.sleep(500);
        } catch (InterruptedException e) {
          LogHelper.logMessage(TAG, LogHelper.getCallerLocation() + "InterruptedException: " + e.fillInStackTrace());
          break;
        }
      }

      wifiManager.disconnect();
    }
  }

  /**
   * Casts the parcel to NetworkInfo, so any other Parcelable throws ClassCastException; null gives
   * null.
   */
  public static State getNetworkStateOf(Parcelable p) {
    if (p != null) {
      return ((NetworkInfo) p).getState();
    } else {
      return (null);
    }
  }

  /**
   * Never returns null: a missing service, a failed permission check, no active network or one
   * that is not connected all give UNKNOWN.
   */
  public static State getNetworkState(Context context) {
    NetworkInfo networkInfo = null;

    if (context.getSystemService(Context.CONNECTIVITY_SERVICE) != null) {
      MainActivityHolder holder = MainActivityHolder.getInstance();
      if (permissionHelper.checkPermissions(holder.activity, context, 1, NETWORK_PERMISSIONS)) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        networkInfo = connectivityManager.getActiveNetworkInfo();
        // Because unconnected networks are dropped here, a result other than UNKNOWN comes only
        // from a connected active network.
        if (networkInfo != null && !networkInfo.isConnected()) {
          networkInfo = null;
        }
      }
    }

    if (networkInfo != null) {
      State state = networkInfo.getState();
      if (state != null) {
        return (state);
      }
    }

    return (NetworkInfo.State.UNKNOWN);
  }

  /**
   * A null parcel, a null state or an unlisted state such as UNKNOWN keeps the unknown text, and
   * transitional states get a trailing ellipsis.
   */
  public static String getNetworkStateText(Context context, Parcelable p) {

    String text = context.getString(R.string.wifi_network_state_unknown);

    if (p != null) {

      State state = ((NetworkInfo) p).getState();

      if (state != null) {
        switch (state) {

          case CONNECTED:
            text = context.getString(R.string.wifi_network_state_connected);
            break;

          case CONNECTING:
            text = context.getString(R.string.wifi_network_state_connecting) + "\u2026";
            break;

          case DISCONNECTED:
            text = context.getString(R.string.wifi_network_state_disconnected);
            break;

          case DISCONNECTING:
            text = context.getString(R.string.wifi_network_state_disconnecting) + "\u2026";
            break;

          case SUSPENDED:
            text = context.getString(R.string.wifi_network_state_suspended);
            break;

          default:
            // Case handled outside of this switch.
            break;

        }
      }
    }

    return text;
  }

  /**
   * Maps a WifiManager state int to text; any value outside the four listed constants, including
   * the unknown state, gives the unknown text.
   */
  public static String getWifiStateText(Context context, int state) {

    String text = context.getString(R.string.wifi_state_unknown);

    switch (state) {
      case WifiManager.WIFI_STATE_DISABLED:
        text = context.getString(R.string.wifi_state_off);
        break;
      case WifiManager.WIFI_STATE_DISABLING:
        text = context.getString(R.string.wifi_state_turning_off) + "\u2026";
        break;
      case WifiManager.WIFI_STATE_ENABLED:
        text = context.getString(R.string.wifi_state_on);
        break;
      case WifiManager.WIFI_STATE_ENABLING:
        text = context.getString(R.string.wifi_state_turning_on) + "\u2026";
        break;
      default:
        // Case handled outside of this switch.
        break;

    }

    return text;
  }

}
