/*
 * Registers one LocationModeReceiver for location-provider changes for the lifetime of the
 * service, and for location-mode changes too on newer platforms. Both actions go into one filter,
 * so one receiver handles them. Registration happens once per instance and is reversed in
 * onDestroy.
 */
package au.com.lorsaro.droidsetfree.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.IBinder;

import tree.ApiLevel;
import tree.IntegrityChecker;
import tree.LocationModeReceiver;

public class GpsService extends Service {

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
            filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
            // MODE_CHANGED_ACTION exists from API 19 on, so it is added only when
            // ApiLevel.isAboveApi18 reports true. Older devices get just PROVIDERS_CHANGED_ACTION.
            if (ApiLevel.isAboveApi18()) {
                filter.addAction(LocationManager.MODE_CHANGED_ACTION);
            }
            receiver = new LocationModeReceiver();
            this.registerReceiver(receiver, filter);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // The null check and the reset let onDestroy run safely even if onStartCommand never
        // registered anything.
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
