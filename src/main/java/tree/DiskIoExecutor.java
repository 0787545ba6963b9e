/*
 * Executor that hands each command to the shared active executor's disk-IO path.
 */
package tree;

import java.util.concurrent.Executor;

public final class DiskIoExecutor implements Executor {
	@Override
	public void execute(Runnable command) {
		AppTaskExecutor.getInstance().activeExecutor.executeOnDiskIO(command);
	}
}
