/*
 * Defers a DeviceAdmin screen lock until run is called, taking the Context from the MainActivity
 * it holds.
 */
package tree;

import au.com.lorsaro.droidsetfree.MainActivity;

public class LockScreenRunnable implements Runnable {
	public final MainActivity activity;

	public LockScreenRunnable(MainActivity act) {
		activity = act;
	}

	@Override
	public void run() {
		// Locks the screen using the activity's context.
		DeviceAdmin.lockScreen(MainActivity.getContext(activity));
	}
}
