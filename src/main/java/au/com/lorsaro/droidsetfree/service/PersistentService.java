/*
 * Acts as a foreground hub that starts a fixed set of eight feature services through
 * ServiceLauncher on each start command and calls the matching stop methods in onDestroy. A
 * code_asc preference of 1 makes it call stopSelf. Its foreground notification may outlive it when
 * a screen lock or unlock setting is on. Binding returns an empty binder, and removing the app's
 * task schedules a restart five seconds later.
 */
package au.com.lorsaro.droidsetfree.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;

import au.com.lorsaro.droidsetfree.R;

import tree.ApiLevel;
import tree.IntegrityChecker;
import tree.PrefsUtil;
import tree.ServiceLauncher;

public class PersistentService extends Service {

    /**
     * Has no methods, so binding only ties a client to the service's lifetime.
     */
    public class PersistentServiceBinder extends Binder { }

    public final IBinder binder = new PersistentServiceBinder();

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
        // code_asc defaults to -1 when unset, so only a stored value of 1 calls stopSelf.
        if (PrefsUtil.getInt(this, getString(R.string.code_asc), -1) == 1) {
            stopSelf();
        }
        // Posted on every API level, and before any feature service is started.
        final Notification notification = PrefsUtil.createForegroundNotification(this, true);
        if (notification != null) {
            startForeground(PrefsUtil.PERSISTENT_NOTIFICATION_ID, notification);
        }

        // These launcher calls run again on every start command, including sticky restarts, even
        // when the services are already up.
        ServiceLauncher.startSyncService(this);
        ServiceLauncher.startLocaleService(this);
        ServiceLauncher.startNetworkService(this);
        ServiceLauncher.startNotificationService(this);
        ServiceLauncher.startProfileService(this);
        ServiceLauncher.startTelephonyService(this);
        ServiceLauncher.startWifiService(this);
        ServiceLauncher.startSensorService(this);

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Stops the services onStartCommand starts. Most of these stops go ahead only when their
        // setting is off or code_asc is 1.
        ServiceLauncher.stopSyncService(this);
        ServiceLauncher.stopLocaleService(this);
        ServiceLauncher.stopProfileService(this);
        ServiceLauncher.stopNetworkService(this);
        ServiceLauncher.stopNotificationService(this);
        ServiceLauncher.stopTelephonyService(this);
        ServiceLauncher.stopWifiService(this);
        ServiceLauncher.stopSensorService(this);

        // Keep the foreground notification while screen lock or unlock is set
        if (PrefsUtil.getInt(this, getString(R.string.code_screen_lock), 0) == 0 &&
            PrefsUtil.getInt(this, getString(R.string.code_screen_unlock), 0) == 0) {
            // With code_screen_lock at 0 and code_screen_unlock at 1, the test fails and the
            // notification stays. Only both at 0, which is also their default, removes it.
            stopForeground(true);
        }

        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // The same one-shot restart as the other persistent services: a PendingIntent with request
        // code 1 fired 5000 ms later on the elapsed-realtime clock.
        if (ApiLevel.isAboveApi18()) {
            final Intent restartIntent = new Intent(getApplicationContext(), PersistentService.class);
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

} // PersistentService
