/*
 * Listens for system locale changes through a LocaleReceiver and runs as a foreground service
 * above API 25. It returns START_STICKY, so after a system kill it is recreated and onStartCommand
 * runs again, possibly with a null intent, which this code never reads.
 */
package au.com.lorsaro.droidsetfree.service;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import tree.ApiLevel;
import tree.IntegrityChecker;
import tree.LocaleReceiver;
import tree.PrefsUtil;

public class LocaleService extends Service {

    public BroadcastReceiver receiver;

    @Override
    public void onCreate() {
        IntegrityChecker.scheduleIntegrityCheck(this);
        super.onCreate();
        // From API 26, a service started with startForegroundService must call startForeground
        // soon after starting or the system stops it with an error. If
        // createForegroundNotification returns null, the call is skipped.
        if (ApiLevel.isAboveApi25()) {
            final Notification notification = PrefsUtil.createForegroundNotification(this, true);
            if (notification != null) {
                // Uses PERSISTENT_NOTIFICATION_ID, the same id the other foreground services in
                // this package pass.
                startForeground(PrefsUtil.PERSISTENT_NOTIFICATION_ID, notification);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Keeps a sticky restart or a repeated start from registering a second LocaleReceiver.
        if (receiver == null) {
            final IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_LOCALE_CHANGED);
            receiver = new LocaleReceiver();
            this.registerReceiver(receiver, filter);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters after super.onDestroy, and clears the field so a second call does nothing.
        if (receiver != null) {
            this.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }
}
