/*
 * Keeps a BluetoothReceiver registered for adapter state changes while the service is running. The
 * receiver is registered on the first start command and unregistered in onDestroy. With
 * START_NOT_STICKY, the service stays down after a system kill until something starts it again.
 */
package au.com.lorsaro.droidsetfree.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import tree.BluetoothReceiver;
import tree.IntegrityChecker;

public class BluetoothService extends Service {

    public BroadcastReceiver receiver;

    @Override
    public void onCreate() {
        IntegrityChecker.scheduleIntegrityCheck(this);
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Later start commands find the field set and skip registration, so only one receiver gets
        // each broadcast.
        if (receiver == null) {
            final IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            receiver = new BluetoothReceiver();
            this.registerReceiver(receiver, filter);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so the
        // field is checked and then cleared.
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
