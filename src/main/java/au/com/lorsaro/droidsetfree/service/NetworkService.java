/*
 * Tracks connectivity changes with a NetworkReceiver registered on CONNECTIVITY_ACTION, running in
 * the foreground above API 25. START_STICKY makes the system recreate the service after a kill.
 * The null check in onStartCommand keeps that restart from adding a second receiver.
 */
package au.com.lorsaro.droidsetfree.service;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import tree.ApiLevel;
import tree.IntegrityChecker;
import tree.NetworkReceiver;
import tree.PrefsUtil;

public class NetworkService extends Service {

    public BroadcastReceiver receiver;

    @Override
    public void onCreate() {
        IntegrityChecker.scheduleIntegrityCheck(this);
        super.onCreate();
        // On API 26 and later, a service started for the foreground has to call startForeground
        // promptly. A null notification skips the call.
        if (ApiLevel.isAboveApi25()) {
            final Notification notification = PrefsUtil.createForegroundNotification(this, true);
            if (notification != null) {
                startForeground(PrefsUtil.PERSISTENT_NOTIFICATION_ID, notification);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // The field doubles as the registered flag, so only the first start command builds the
        // filter.
        if (receiver == null) {
            final IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            receiver = new NetworkReceiver();
            this.registerReceiver(receiver, filter);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy and clears the field, so a repeated teardown does not
        // throw.
        if (receiver != null) {
            this.unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }
}
