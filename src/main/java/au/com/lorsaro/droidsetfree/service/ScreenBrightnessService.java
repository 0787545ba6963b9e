/*
 * Keeps a ScreenBrightnessObserver, held as a BrightnessObserver, registered while the service
 * runs. onStartCommand registers it on each start. onDestroy unregisters it and clears the field.
 */
package au.com.lorsaro.droidsetfree.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import tree.BrightnessObserver;
import tree.IntegrityChecker;
import tree.ScreenBrightnessObserver;

public class ScreenBrightnessService extends Service {

    /**
     * Gets this service both as its first and as its third argument, plus a Handler on the
     * constructing thread's looper.
     */
    public BrightnessObserver brightnessObserver = new ScreenBrightnessObserver(this, new Handler(), this);

    @Override
    public void onCreate() {
        IntegrityChecker.scheduleIntegrityCheck(this);
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Runs on every start command, since the field is null only after onDestroy.
        if (brightnessObserver != null) {
            brightnessObserver.register(this);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Nulling the field after unregistering makes a second onDestroy skip the unregister.
        if (brightnessObserver != null) {
            brightnessObserver.unregister(this);
            brightnessObserver = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }
}
