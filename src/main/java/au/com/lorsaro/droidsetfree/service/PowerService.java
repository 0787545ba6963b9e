/*
 * Registers a PowerReceiver for charger connect and disconnect broadcasts while the service runs.
 * Registration happens once per instance in onStartCommand and is reversed in onDestroy. With
 * START_NOT_STICKY, a killed service stays down until it is started again.
 */
package au.com.lorsaro.droidsetfree.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import tree.IntegrityChecker;
import tree.PowerReceiver;

/**
 * Turns off the lint NewApi check for this whole class.
 */
@SuppressLint("NewApi")
public class PowerService extends Service {

    public BroadcastReceiver receiver;

    @Override
    public void onCreate() {
        IntegrityChecker.scheduleIntegrityCheck(this);
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Both actions share one filter, so a single receiver sees both plugging in and
        // unplugging.
        if (receiver == null) {
            final IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_POWER_CONNECTED);
            filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
            receiver = new PowerReceiver();
            this.registerReceiver(receiver, filter);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Unregistering an unregistered receiver throws, hence the null check and the reset.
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
