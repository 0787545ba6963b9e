/*
 * Registers a ProfileReceiver on a custom app action so profile broadcasts reach it while the
 * service runs, going foreground above API 25. START_STICKY brings the service back after a system
 * kill. Registration is skipped when the receiver already exists.
 */
package au.com.lorsaro.droidsetfree.service;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import au.com.lorsaro.droidsetfree.receiver.ProfileReceiver;

import tree.ApiLevel;
import tree.IntegrityChecker;
import tree.PrefsUtil;

public class ProfileService extends Service {

    public BroadcastReceiver receiver;

    @Override
    public void onCreate() {
        IntegrityChecker.scheduleIntegrityCheck(this);
        super.onCreate();
        // On API 26 and later the service has to enter the foreground promptly after a foreground
        // start. A null notification skips this.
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
        if (receiver == null) {
            final IntentFilter filter = new IntentFilter();
            // Because this receiver is registered at runtime, it hears only the broadcasts on this
            // action that are sent while the service is alive.
            filter.addAction("au.com.lorsaro.droidsetfree.action.PROFILE_RECEIVER");
            receiver = new ProfileReceiver();
            this.registerReceiver(receiver, filter);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Clears the field after unregistering, so a repeated onDestroy does nothing.
        if (receiver != null) {
            this.unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // There is no binding; the service is used only through start commands.
        return null;
    }
}
