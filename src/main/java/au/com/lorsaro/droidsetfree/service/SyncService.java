/*
 * Listens for content-sync settings changes while the service runs. The constructor builds the
 * SyncServiceHelper listener. onStartCommand calls SyncStatusListener.init and registers the
 * listener once with ContentResolver, keeping the returned handle. onDestroy removes the
 * registration through that handle. On newer API levels onCreate puts the service in the
 * foreground with the shared persistent notification.
 */
package au.com.lorsaro.droidsetfree.service;

import android.app.Notification;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.IBinder;

import tree.ApiLevel;
import tree.PrefsUtil;
import tree.IntegrityChecker;
import tree.SyncServiceHelper;
import tree.SyncStatusListener;

public class SyncService extends Service {
    public Object statusListenerHandle;
    public SyncStatusListener statusListener;

    public SyncService() {
        super();
        // Built in the constructor, so the listener exists before any start command checks it.
        statusListener = new SyncServiceHelper(this, this);
    }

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
            // The service goes foreground only when a notification could be built; a null
            // notification leaves it in the background.
            if (notification != null) {
                startForeground(PrefsUtil.PERSISTENT_NOTIFICATION_ID, notification);
            }

        }
    }

    @Override
    public void onDestroy() {

        if (statusListener != null) {
            ContentResolver.removeStatusChangeListener(statusListenerHandle);
            statusListener = null;
            statusListenerHandle = null;
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        if (statusListener != null) {
            // init runs on every start command, including those that find the listener already
            // registered.
            SyncStatusListener.init();
            // onDestroy passes this handle to removeStatusChangeListener. A later start command keeps
            // the one registration.
            if (statusListenerHandle == null) {
                statusListenerHandle = ContentResolver.addStatusChangeListener(ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS, statusListener);
            }
        }

        return START_STICKY;
    }
}
