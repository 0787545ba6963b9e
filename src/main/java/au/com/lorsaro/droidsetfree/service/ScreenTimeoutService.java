/*
 * Keeps a TimeoutObserver, held as a ScreenTimeoutObserver, registered for the service's lifetime,
 * and goes foreground above API 25. START_STICKY restarts the service after a system kill, and
 * each start command calls registerObserver again.
 */
package au.com.lorsaro.droidsetfree.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import tree.ApiLevel;
import tree.IntegrityChecker;
import tree.PrefsUtil;
import tree.ScreenTimeoutObserver;
import tree.TimeoutObserver;

public class ScreenTimeoutService extends Service {

    /**
     * Constructed along with the service, with this service passed twice and a Handler on the
     * constructing thread's looper.
     */
    public ScreenTimeoutObserver timeoutObserver = new TimeoutObserver(this, new Handler(), this);

    @Override
    public void onCreate() {
        IntegrityChecker.scheduleIntegrityCheck(this);
        super.onCreate();
        // A foreground-started service on API 26 and later must call startForeground soon after
        // starting. A null notification skips it.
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
        // Called on every start, including sticky restarts, while the field is non-null.
        if (timeoutObserver != null) {
            timeoutObserver.registerObserver(this);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Unregisters the observer and drops it, so later lifecycle calls see null and skip this
        // block.
        if (timeoutObserver != null) {
            timeoutObserver.unregisterObserver(this);
            timeoutObserver = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
