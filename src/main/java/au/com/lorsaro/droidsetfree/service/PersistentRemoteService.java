/*
 * Keeps a RemoteReceiver registered inside a foreground service and records in preferences whether
 * that service is running. Each start command may call stopSelf when the code_asc preference is 1,
 * sets code_app_service_active to true and posts the foreground notification. On the first start
 * it also registers the receiver and sends it one broadcast on its own action. onDestroy writes
 * false back and unregisters the receiver, and removing the app's task schedules a restart five
 * seconds later.
 */
package au.com.lorsaro.droidsetfree.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;

import au.com.lorsaro.droidsetfree.R;

import tree.ApiLevel;
import tree.IntegrityChecker;
import tree.PrefsUtil;
import tree.RemoteReceiver;

public class PersistentRemoteService extends Service {

    /**
     * An empty Binder subclass, so a bound client gets a handle with no calls on it; the binding
     * itself keeps the service alive while it lasts.
     */
    public class PersistentRemoteBinder extends Binder { }

    public final IBinder binder = new PersistentRemoteBinder();
    public RemoteReceiver receiver;

    @Override
    public IBinder onBind(final Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        IntegrityChecker.scheduleIntegrityCheck(this);
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // A missing code_asc reads as -1, so stopSelf is called only for a stored value of exactly
        // 1. Values of 0 or -1 leave the service running.
        if (PrefsUtil.getInt(this, getString(R.string.code_asc), -1) == 1) {
            stopSelf();
        }
        // Written on every start and reset to false in onDestroy, so this preference follows the
        // service lifetime.
        PrefsUtil.putBoolean(this, getString(R.string.code_app_service_active), true);
        // Unlike the single-purpose services, this one posts the foreground notification on every
        // API level, as long as createForegroundNotification returns one.
        final Notification notification = PrefsUtil.createForegroundNotification(this, true);
        if (notification != null) {
            startForeground(PrefsUtil.PERSISTENT_NOTIFICATION_ID, notification);
        }
        if (receiver == null) {
            final IntentFilter filter = new IntentFilter();
            filter.addAction("au.com.lorsaro.droidsetfree.PersistentRemoteReceiver");
            receiver = new RemoteReceiver();
            this.registerReceiver(receiver, filter);
            // Sent right after registering, so RemoteReceiver runs once straight away instead of
            // waiting for another sender of the same action.
            sendBroadcast(new Intent("au.com.lorsaro.droidsetfree.PersistentRemoteReceiver"));
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Cleared before the receiver is unregistered, so a reader of the preference sees the
        // service as inactive as soon as teardown starts.
        PrefsUtil.putBoolean(this, getString(R.string.code_app_service_active), false);
        if (receiver != null) {
            this.unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // When ApiLevel.isAboveApi18 reports true, a one-shot alarm on ELAPSED_REALTIME restarts
        // this service 5000 ms after the task is swiped away.
        if (ApiLevel.isAboveApi18()) {
            final Intent restartIntent = new Intent(getApplicationContext(), PersistentRemoteService.class);
            restartIntent.setPackage(getPackageName());
            restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            final PendingIntent restartServiceIntent = PendingIntent.getService(getApplicationContext(),
                    1, restartIntent,
                    PendingIntent.FLAG_ONE_SHOT);

            ((AlarmManager)getSystemService(Context.ALARM_SERVICE)).set(
                    AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + 5000,
                    restartServiceIntent);
        }
    }

} // PersistentRemoteService
