package tree;

import au.com.lorsaro.droidsetfree.MainActivity;

public class MainActivityRunnable implements Runnable {
	public final MainActivity activity;

	public MainActivityRunnable(MainActivity act) {
		activity = act;
	}

	@Override
	public void run() {
		// Locks the screen using the activity's context.
		DeviceAdmin.lockScreen(MainActivity.getContext(activity));
	}
}
