package tree;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by BluetoothService. The new adapter state goes to a StateLookupTask; a missing
 * state (-1) only records the previous state there.
 */
public class BluetoothReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            AsyncTaskHelper.executeTask(new StateLookupTask(context, intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)));
        }
    }
}
