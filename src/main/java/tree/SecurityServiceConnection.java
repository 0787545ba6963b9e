/*
 * On connecting to a bound service, starts the sensor service only when device admin is active and
 * the screen is locked; a disconnect needs no handling here.
 */
package tree;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import au.com.lorsaro.droidsetfree.SecurityActivity;

public class SecurityServiceConnection implements ServiceConnection {

  public final SecurityActivity activity;

  public SecurityServiceConnection(SecurityActivity activity){
    this.activity = activity;
  }

  @Override
  public void onServiceConnected(ComponentName className, IBinder service) {

    // Both checks are read only at connect time, so a screen that locks later does not start the
    // service from here.
    if (DeviceAdmin.isAdminActive(SecurityActivity.getContext(activity))) {
      if (SensorStatus.isScreenLocked(SecurityActivity.getContext(activity))) {
        ServiceLauncher.startSensorService(SecurityActivity.getContext(activity));
      }
    }

  }

  @Override
  public void onServiceDisconnected(ComponentName arg0) {
  }

}
