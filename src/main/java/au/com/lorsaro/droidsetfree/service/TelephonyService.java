/*
 * An IntentService that controls a phone-state receiver through three actions. The start action
 * schedules a repeating alarm whose PendingIntent sends the timer action back to this service.
 * Each timer intent registers a TelephonyReceiver on the application context if the static
 * phoneStateReceiver is empty. The stop action cancels the alarm and unregisters the receiver.
 * onTaskRemoved sets a one-shot alarm that starts the service again five seconds after the task is
 * removed.
 */
package au.com.lorsaro.droidsetfree.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import au.com.lorsaro.droidsetfree.receiver.TelephonyReceiver;

import tree.ApiLevel;
import tree.ClassNames;
import tree.IntegrityChecker;
import tree.PrefsUtil;

public class TelephonyService extends IntentService {
    public static final String tag = ClassNames.getSimpleClassName(TelephonyService.class);

    public static final String startAction = TelephonyService.class.getName() + ".action.START";
    public static final String stopAction = TelephonyService.class.getName() + ".action.STOP";
    public static final String timerAction = TelephonyService.class.getName() + ".action.TIMER";

    /**
     * Static because each IntentService instance handles one intent and is destroyed, while the
     * registered receiver must stay reachable for the stop action.
     */
    public static BroadcastReceiver phoneStateReceiver;

    public TelephonyService() {
        super(tag);
    }

    public final void stopPhoneReceiver() {
        if (phoneStateReceiver != null) {
            // Unregistered from the application context, the same context the timer branch
            // registered it on.
            getApplicationContext().unregisterReceiver(phoneStateReceiver);
            phoneStateReceiver = null;
        }

    }

    @Override
    public void onCreate() {
        IntegrityChecker.scheduleIntegrityCheck(this);

        super.onCreate();

        if (ApiLevel.isAboveApi25()) {
            Notification notification = PrefsUtil.createForegroundNotification(this, true);
            if (notification != null) {
                startForeground(PrefsUtil.PERSISTENT_NOTIFICATION_ID, notification);
            }

        }
    }

    @Override
    public void onDestroy() {
        // The phone-state receiver outlives this instance, which ends after each intent; the stop
        // action unregisters it.
        super.onDestroy();
    }

    @Override
    public void onHandleIntent(Intent intent) {

        if (startAction.equals(intent.getAction())) {
            // ELAPSED_REALTIME alarms do not wake the device, so timer intents arrive only while
            // it is awake.
            PrefsUtil.scheduleAlarm(this, AlarmManager.ELAPSED_REALTIME, 1000L, 1000L, this.getTimerPendingIntent());
        } else if (stopAction.equals(intent.getAction())) {
            PendingIntent timerIntent = this.getTimerPendingIntent();
            ((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(timerIntent);

            this.stopPhoneReceiver();
        } else if (timerAction.equals(intent.getAction())) {
            // Timer intents keep arriving from the repeating alarm; this check means only the
            // first registers a receiver.
            if (phoneStateReceiver == null) {
                IntentFilter phoneStateFilter = new IntentFilter();
                phoneStateFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
                phoneStateReceiver = new TelephonyReceiver();
                getApplicationContext().registerReceiver(phoneStateReceiver, phoneStateFilter);
            }
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        if (ApiLevel.isAboveApi18()) {
            Intent restartServiceIntent = new Intent(getApplicationContext(), TelephonyService.class);
            restartServiceIntent.setPackage(getPackageName());
            restartServiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Request code 1 keeps this PendingIntent apart from the timer PendingIntent, which
            // uses code 0. FLAG_ONE_SHOT lets it be sent only once.
            PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
            ((AlarmManager) getSystemService(ALARM_SERVICE)).set(
                    AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + 5000L,
                    restartServicePendingIntent);
        }
    }

    public final PendingIntent getTimerPendingIntent() {
        Intent intent = new Intent(this, TelephonyService.class);
        intent.setAction(timerAction);

        // FLAG_CANCEL_CURRENT cancels any existing PendingIntent for the same intent and request
        // code and returns a new one on each call.
        return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

}
