/*
 * Keeps two listeners alive while the service runs: a VolumeObserver held as a
 * VibrateSettingObserver, and an AudioReceiver for ringer-mode and volume broadcasts.
 * onStartCommand registers both. onDestroy unregisters both and nulls the fields, so nothing stays
 * registered against a destroyed context.
 */
package au.com.lorsaro.droidsetfree.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;

import tree.AudioReceiver;
import tree.IntegrityChecker;
import tree.VibrateSettingObserver;
import tree.VolumeObserver;

public class AudioService extends Service {

    /**
     * Built when the service object is constructed, with this service passed twice and a Handler
     * on the constructing thread's looper.
     */
    public VibrateSettingObserver audioObserver = new VolumeObserver(this, new Handler(), this);
    public BroadcastReceiver receiver;

    @Override
    public void onCreate() {
        IntegrityChecker.scheduleIntegrityCheck(this);
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Runs on every start command, not just the first, because the field is null only after
        // onDestroy.
        if (audioObserver != null) {
            audioObserver.register(this);
        }
        // The null check stops a repeated start command from registering a second AudioReceiver.
        if (receiver == null) {
            final IntentFilter filter = new IntentFilter();
            filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
            // Given as a literal because the platform has no public constant for this action.
            filter.addAction("android.media.VOLUME_CHANGED_ACTION");
            receiver = new AudioReceiver();
            this.registerReceiver(receiver, filter);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Nulling after unregistering turns a repeated onDestroy into a no-op instead of a second
        // unregister.
        if (audioObserver != null) {
            audioObserver.unregister(this);
            audioObserver = null;
        }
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
