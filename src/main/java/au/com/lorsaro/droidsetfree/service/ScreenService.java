/*
 * Combines a ScreenReceiver for screen-on, screen-off and configuration broadcasts with a
 * ScreenStateObserver held as a RotationObserver. onStartCommand registers the receiver once and
 * the observer on every start. onDestroy undoes both, receiver first, and nulls the fields.
 */
package au.com.lorsaro.droidsetfree.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;

import tree.IntegrityChecker;
import tree.RotationObserver;
import tree.ScreenReceiver;
import tree.ScreenStateObserver;

public class ScreenService extends Service {

    public RotationObserver screenObserver = new ScreenStateObserver(this, new Handler(), this);
    public BroadcastReceiver receiver;

    @Override
    public void onCreate() {
        IntegrityChecker.scheduleIntegrityCheck(this);
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if (receiver == null) {
            final IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
            // Screen-on and screen-off broadcasts reach only receivers registered at runtime,
            // which is why this filter is set up inside a running service.
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            receiver = new ScreenReceiver();
            this.registerReceiver(receiver, filter);
        }
        // Registered after the receiver and on every start, because unlike the receiver it has no
        // first-start guard.
        if (screenObserver != null) {
            screenObserver.register(this);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Each listener is checked and cleared separately, so a teardown after a partial start
        // still unregisters only what exists.
        if (receiver != null) {
            this.unregisterReceiver(receiver);
            receiver = null;
        }
        if (screenObserver != null) {
            screenObserver.unregister(this);
            screenObserver = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }
}
