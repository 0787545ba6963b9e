package tree;

import au.com.lorsaro.droidsetfree.LogActivity;

/**
 * Wraps LogActivity.runLogTask so it can be passed wherever a Runnable is expected.
 */
public class LogActivityRefresher implements Runnable {
    public final LogActivity activity;

    public LogActivityRefresher(final LogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        LogActivity.runLogTask(activity);
    }
}
