/*
 * Filters broadcasts down to airplane mode changes and hands each one to a NotificationTask on
 * AsyncTaskHelper. The intent's on/off state is not read here.
 */
package tree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by FlightService. Each airplane mode change is reported by a NotificationTask.
 */
public class AirplaneReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(intent.getAction())) {
            AsyncTaskHelper.executeTask(new NotificationTask(context));
        }
    }
}
