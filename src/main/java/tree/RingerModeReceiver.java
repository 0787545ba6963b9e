/*
 * Receives a broadcast that carries a ringer mode and forwards it to the held RingerModeActivity,
 * first selecting that option and then applying it.
 */
package tree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import au.com.lorsaro.droidsetfree.R;
import au.com.lorsaro.droidsetfree.RingerModeActivity;

public class RingerModeReceiver extends BroadcastReceiver {

    public final RingerModeActivity activity;

    public RingerModeReceiver(final RingerModeActivity act) {
        activity = act;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final int mode = intent.getIntExtra(context.getString(R.string.code_intent_extra_audio_parcel_3), -1);
        // -1 is the default when the extra is missing, so a broadcast without a mode does nothing.
        if (mode != -1) {
            RingerModeActivity.accessSelectOption(activity, mode);
            RingerModeActivity.accessApplyRingerMode(activity);
        }
    }
}
