/*
 * Passes airplane-mode changes to an AirplaneReceiver, registered on the first start command and
 * unregistered when the service is destroyed. The receiver lives exactly as long as the service.
 * Because of START_NOT_STICKY, the receiver is gone after a system kill until the next start.
 */
package au.com.lorsaro.droidsetfree.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import tree.AirplaneReceiver;
import tree.IntegrityChecker;

public class FlightService extends Service {

    public BroadcastReceiver receiver;

    @Override
    public void onCreate() {
        IntegrityChecker.scheduleIntegrityCheck(this);
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Guarded so that repeated start commands reuse the one registered AirplaneReceiver.
        if (receiver == null) {
            final IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
            receiver = new AirplaneReceiver();
            this.registerReceiver(receiver, filter);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Clearing the field after unregistering keeps a second onDestroy from throwing.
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
