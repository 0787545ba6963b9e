/*
 * Keeps one shared TaskExecutor that forwards disk-IO work, main-thread posts and main-thread
 * checks to activeExecutor, which starts as a DefaultTaskExecutor and, being public, can be
 * swapped.
 */
package tree;

import android.arch.core.executor.DefaultTaskExecutor;
import android.arch.core.executor.TaskExecutor;

public class AppTaskExecutor extends TaskExecutor {
	public static volatile AppTaskExecutor
		instance;

	public TaskExecutor
		defaultExecutor = new DefaultTaskExecutor(),
		activeExecutor = defaultExecutor;

	static {
		new DiskIoExecutor();
		new MainThreadExecutor();
	}

	/**
	 * Double-checked locking; the volatile field lets the unlocked first check see a fully built
	 * instance, and the second check stops two threads from each creating one.
	 */
	public static AppTaskExecutor getInstance() {
		if(instance == null) {
			synchronized(AppTaskExecutor.class) {
				if(instance == null) {
					instance = new AppTaskExecutor();
				}
			}
		}
		return instance;
	}

	@Override
	public void executeOnDiskIO(Runnable runnable) {
		activeExecutor.executeOnDiskIO(runnable);
	}

	@Override
	public void postToMainThread(Runnable runnable) {
		activeExecutor.postToMainThread(runnable);
	}

	@Override
	public boolean isMainThread() {
		return activeExecutor.isMainThread();
	}
}
