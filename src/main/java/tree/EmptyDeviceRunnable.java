/*
 * Runnable whose run does nothing; the constructor accepts a DeviceActivity and discards it.
 */
package tree;

import au.com.lorsaro.droidsetfree.DeviceActivity;

@SuppressWarnings({"WeakerAccess", "unused"})
public class EmptyDeviceRunnable implements Runnable {

    public EmptyDeviceRunnable(@SuppressWarnings("unused") final DeviceActivity ref) {

    }

    @Override
    public void run() {
        // do nothing
    }
}
