/*
 * Handles three actions on the IntentService worker thread: START schedules a timer alarm, STOP
 * cancels it, and each TIMER delivery removes the status notification. The alarm's PendingIntent
 * comes from getTimerIntent, which START and STOP both rebuild so AlarmManager can match them.
 * Above API 25 the service goes foreground in onCreate and drops that notification in onDestroy,
 * which IntentService reaches once its queue is empty. Removing the app's task schedules a restart
 * five seconds later.
 */
package au.com.lorsaro.droidsetfree.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import tree.ApiLevel;
import tree.ClassNames;
import tree.IntegrityChecker;
import tree.PrefsUtil;

public class NotificationService extends IntentService {

    /**
     * Passed to the IntentService constructor, which uses it to name the worker thread.
     */
    public static final String tag = ClassNames.getSimpleClassName(NotificationService.class);

    public static final String startAction = NotificationService.class.getName() + ".action.START";
    public static final String stopAction = NotificationService.class.getName() + ".action.STOP";
    /**
     * An instance field rather than static, but built only from the class name, so every instance
     * holds the same string.
     */
    public final String timerAction = NotificationService.class.getName() + ".action.TIMER";

    public final PendingIntent getTimerIntent() {
        // An explicit component with only the timer action and request code 0 makes each call
        // describe the same target. FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent
        // and returns a fresh one.
        final Intent timerIntent = new Intent(this, NotificationService.class);
        timerIntent.setAction(timerAction);
        return PendingIntent.getService(this, 0, timerIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public NotificationService() {
        super(tag);
    }

    @Override
    public void onCreate() {
        IntegrityChecker.scheduleIntegrityCheck(this);
        super.onCreate();
        // ServiceLauncher starts it with startForegroundService above API 25, so it goes
        // foreground there with the shared id 2009.
        if (ApiLevel.isAboveApi25()) {
            final Notification notification = PrefsUtil.createForegroundNotification(this, true);
            if (notification != null) {
                startForeground(PrefsUtil.PERSISTENT_NOTIFICATION_ID, notification);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Passing true also removes the notification posted by startForeground in onCreate.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // An intent with any other action falls through all three branches and does nothing. For
        // example, the action-less restart intent from onTaskRemoved has a null getAction, which
        // equals never matches.
        if (startAction.equals(intent.getAction())) {
            final long interval = PrefsUtil.getNextAlarmTime(this);
            // The same value from getNextAlarmTime is passed twice. ELAPSED_REALTIME alarms do not
            // wake a sleeping device and fire when it next wakes.
            PrefsUtil.scheduleAlarm(this, AlarmManager.ELAPSED_REALTIME, interval, interval, getTimerIntent());
        } else if (stopAction.equals(intent.getAction())) {
            // AlarmManager.cancel matches alarms by Intent.filterEquals, so this rebuilt intent,
            // with the same action and component, finds the alarm set by START.
            final PendingIntent timerIntent = getTimerIntent();
            ((AlarmManager)getSystemService(Context.ALARM_SERVICE)).cancel(timerIntent);
        } else if (timerAction.equals(intent.getAction())) {
            ((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).cancel(PrefsUtil.STATUS_NOTIFICATION_ID);
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Only when ApiLevel.isAboveApi18 reports true. Request code 1 keeps this PendingIntent
        // apart from the timer's request code 0.
        if (ApiLevel.isAboveApi18()) {
            final Intent restartIntent = new Intent(getApplicationContext(), NotificationService.class);
            restartIntent.setPackage(getPackageName());
            restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // FLAG_ONE_SHOT lets the restart be sent once. If elapsedRealtime is 60000 ms, the
            // alarm is set for 65000 ms, five seconds after the task was removed.
            final PendingIntent restartServiceIntent = PendingIntent.getService(getApplicationContext(),
                    1, restartIntent,
                    PendingIntent.FLAG_ONE_SHOT);

            ((AlarmManager)getSystemService(Context.ALARM_SERVICE)).set(
                    AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + 5000,
                    restartServiceIntent);
        }
    }
}
