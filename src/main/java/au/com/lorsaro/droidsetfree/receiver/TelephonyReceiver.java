/*
 * Reacts to phone state broadcasts. Only a change into the ringing state hands the incoming number
 * to CallAnswerTask, which runs through AsyncTaskHelper so that onReceive returns at once.
 */
package au.com.lorsaro.droidsetfree.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import tree.AsyncTaskHelper;
import tree.CallAnswerTask;

/**
 * Phone-state receiver registered by TelephonyService. A ringing call starts CallAnswerTask, which
 * checks the auto-answer setting and the caller and answers after the chosen delay.
 */
public class TelephonyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())
                && TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
            // The incoming number extra can be absent, and then null is passed to the task.
            AsyncTaskHelper.executeTask(new CallAnswerTask(context,
                    intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER)));
        }
    }
}
