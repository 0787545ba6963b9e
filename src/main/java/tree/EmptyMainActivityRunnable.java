/*
 * Runnable that ignores its MainActivity argument and does nothing when run.
 */
package tree;

import au.com.lorsaro.droidsetfree.MainActivity;

public class EmptyMainActivityRunnable implements Runnable {
	public EmptyMainActivityRunnable(MainActivity act) {
		//do nothing
	}

	@Override
	public void run() {
		//do nothing
	}
}
