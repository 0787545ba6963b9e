/*
 * Listens for dock events through a DockReceiver registered at runtime for ACTION_DOCK_EVENT.
 * Registration happens once per service instance in onStartCommand and is undone in onDestroy. The
 * service cannot be bound.
 */
package au.com.lorsaro.droidsetfree.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import tree.DockReceiver;
import tree.IntegrityChecker;

/**
 * Turns off the lint check for calls to APIs newer than the minimum SDK, for the whole class.
 */
@SuppressLint("NewApi")
public class DockService extends Service {

    public BroadcastReceiver receiver;

    @Override
    public void onCreate() {
        IntegrityChecker.scheduleIntegrityCheck(this);
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Only the first start command builds the filter and the receiver, since the field also
        // serves as the registered flag.
        if (receiver == null) {
            final IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_DOCK_EVENT);
            receiver = new DockReceiver();
            this.registerReceiver(receiver, filter);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Checked and then cleared, so this onDestroy never unregisters the same receiver twice.
        if (receiver != null) {
            this.unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // Returning null means clients can start this service but cannot get a binder from it.
        return null;
    }
}
