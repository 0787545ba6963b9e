/*
 * Runnable whose run does nothing; the constructor takes a CallActivity but keeps no reference to
 * it.
 */
package tree;

import au.com.lorsaro.droidsetfree.CallActivity;

@SuppressWarnings("WeakerAccess")
public class EmptyCallRunnable implements Runnable {
    public EmptyCallRunnable(@SuppressWarnings("unused") final CallActivity ref) {

    }

    @Override
    public void run() {
        // do nothing
    }
}
