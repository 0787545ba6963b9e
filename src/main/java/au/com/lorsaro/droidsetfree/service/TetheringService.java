/*
 * Registers one TetheringReceiver for tethering, USB state and USB mass-storage broadcasts on the
 * first start command, and unregisters it in onDestroy. The null check on tetherReceiver keeps
 * repeated start commands from registering it twice. Unlike the other services here, it does not
 * enter the foreground.
 */
package au.com.lorsaro.droidsetfree.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import tree.IntegrityChecker;
import tree.TetheringReceiver;

public class TetheringService extends Service {
    public BroadcastReceiver tetherReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        IntegrityChecker.scheduleIntegrityCheck(this);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        if (tetherReceiver != null) {
            unregisterReceiver(tetherReceiver);
            tetherReceiver = null;
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        if (tetherReceiver == null) {
            IntentFilter tFilter = new IntentFilter();

            // These actions are given as literal strings rather than SDK constants; the receiver
            // hears whichever of them the system broadcasts.
            tFilter.addAction("android.net.conn.TETHER_STATE_CHANGED");
            tFilter.addAction("android.hardware.usb.action.USB_STATE");
            tFilter.addAction("android.intent.action.UMS_CONNECTED");
            tFilter.addAction("android.intent.action.UMS_DISCONNECTED");

            tetherReceiver = new TetheringReceiver();
            registerReceiver(tetherReceiver, tFilter);
        }

        // START_NOT_STICKY means the system does not recreate this service after killing it until
        // something starts it again.
        return START_NOT_STICKY;
    }
}
