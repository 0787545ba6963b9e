/*
 * Watches connectivity and Wi-Fi state through a NetworkChangeReceiver while the service runs.
 * onStartCommand registers the receiver once, guarded by the null check on wifiReceiver, and
 * onDestroy unregisters it. On newer API levels onCreate enters the foreground with the shared
 * persistent notification when one can be built.
 */
package au.com.lorsaro.droidsetfree.service;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import tree.ApiLevel;
import tree.IntegrityChecker;
import tree.NetworkChangeReceiver;
import tree.PrefsUtil;

public class WifiService extends Service {
    public BroadcastReceiver wifiReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {

        IntegrityChecker.scheduleIntegrityCheck(this);

        super.onCreate();

        if (ApiLevel.isAboveApi25()) {
            Notification notification = PrefsUtil.createForegroundNotification(this, true);
            if (notification != null) {
                startForeground(PrefsUtil.PERSISTENT_NOTIFICATION_ID, notification);
            }

        }
    }

    @Override
    public void onDestroy() {
        if (wifiReceiver != null) {
            unregisterReceiver(wifiReceiver);
            wifiReceiver = null;
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        if (wifiReceiver == null) {
            IntentFilter wifiFilter = new IntentFilter();
            wifiFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            wifiFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

            wifiReceiver = new NetworkChangeReceiver();
            // Registered on the service context, so onDestroy must unregister it before the
            // service goes away.
            registerReceiver(wifiReceiver, wifiFilter);
        }

        // After the system kills and recreates the service, the new instance has a null
        // wifiReceiver and registers again.
        return START_STICKY;
    }
}
