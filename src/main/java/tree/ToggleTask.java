/*
 * Flips Bluetooth in the background: disables it when it is enabled, otherwise enables it, and
 * returns no result.
 */
package tree;

import android.os.AsyncTask;

public class ToggleTask extends AsyncTask<Object, Object, Object> {

  @Override
  public Object doInBackground(Object... params) {
    if (BluetoothUtils.isBluetoothEnabled()) {
      BluetoothUtils.disableBluetooth();
    } else {
      BluetoothUtils.enableBluetooth();
    }
    return (null);
  }

}
