/*
 * Runnable that ignores its GpsActivity argument and does nothing when run.
 */
package tree;

import au.com.lorsaro.droidsetfree.GpsActivity;

public class GpsIdleRunnable implements Runnable {

    public GpsIdleRunnable(GpsActivity activityParam) {
    }

    @Override
    public void run() {
    }
}
