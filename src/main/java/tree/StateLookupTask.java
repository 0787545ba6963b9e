/*
 * Looks up Bluetooth state text off the main thread, then notifies and forwards that text to the
 * main screen on the main thread. doInBackground also stores the current enabled flag as the
 * previous Bluetooth state unless AppState.bluetoothStateRecorded is set. The context is held
 * weakly, so once it has been collected both steps do nothing.
 */
package tree;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.AsyncTask;

import au.com.lorsaro.droidsetfree.MainActivity;
import au.com.lorsaro.droidsetfree.R;

import java.lang.ref.WeakReference;

public class StateLookupTask extends AsyncTask<Object, Object, Object> {

  public final WeakReference<Context> contextRef;
  public final MainActivityHolder holder = MainActivityHolder.getInstance();
  public int state;

  public StateLookupTask(Context context, int state){
    contextRef = new WeakReference<>(context);
    this.state = state;
  }

  @Override
  public Object doInBackground(Object... params) {

    String stateText = null;

    Context context = contextRef.get();

    if(context != null) {
      // A state of -1 skips the text, which leaves the result null and makes onPostExecute do
      // nothing.
      if (this.state != -1) {
        stateText = BluetoothUtils.getBluetoothStateText(context, this.state);
      }
      if (!AppState.bluetoothStateRecorded) {
        PrefsUtil.putBoolean(context, context.getString(R.string.code_bluetooth_previous_state), BluetoothUtils.isBluetoothEnabled());
      }
    }

    return stateText;
  }

  @Override
  public void onPostExecute(Object result) {

    String stateText = (String) result;

    super.onPostExecute(result);

    Context context = contextRef.get();

    if(stateText != null && context != null) {
      if (PrefsUtil.getBoolean(context, context.getString(R.string.code_pref_notify_all), false)) {
        // The label is notified only for ON and OFF, and only when the notify-all preference is true.
        if (this.state == BluetoothAdapter.STATE_ON || this.state == BluetoothAdapter.STATE_OFF) {
          PrefsUtil.showNotification(context, BluetoothUtils.getBluetoothStateLabel(context));
        }
      }
      // A throwaway MainActivity is built only for its simple class name, which is compared with
      // AppState.currentScreen.
      MainActivity mainActivity = new MainActivity();
      String name = AppState.currentScreen;
      if(name != null) {
        if (name.equals(mainActivity.getClass().getSimpleName())) {
          if(holder.activity != null){
            // The held activity must be a ListenerActivity, or this cast throws
            // ClassCastException.
            ListenerActivity listenerActivity = (ListenerActivity) holder.activity;
            listenerActivity.logMessage(stateText);
            listenerActivity.onBluetoothChanged();
          }
        }
      }
    }

  }

}
