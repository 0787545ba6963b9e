/*
 * Runs MainActivity's device-admin request screen for a result, so the outcome returns to the
 * activity with the request code given here.
 */
package tree;

import au.com.lorsaro.droidsetfree.MainActivity;

public class StartActivityForResultRunnable implements Runnable {
  public final MainActivity activity;
  public final int requestCode;

  public StartActivityForResultRunnable(MainActivity activity, int requestCode) {
    this.activity = activity;
    this.requestCode = requestCode;
  }

  @Override
  public void run() {
    activity.startActivityForResult(DeviceAdmin.createAddAdminIntent(MainActivity.getContext(activity)), requestCode);
  }
}
