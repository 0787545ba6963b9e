/*
 * Lazily created singleton whose attachActivity accepts an Activity but neither stores nor uses
 * it.
 */
package tree;

import android.app.Activity;

@SuppressWarnings("unused")
public class ActivityTracker {
    public static ActivityTracker instance = null;

    public void attachActivity(final Activity activity) {
        // do nothing
    }

    //region Singleton Pattern
    public static synchronized ActivityTracker getInstance() {
        if (instance == null) {
            instance = new ActivityTracker();
        }
        return instance;
    }

    /**
     * Always ends in CloneNotSupportedException, so the singleton can't be copied.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        super.clone();
        throw new CloneNotSupportedException();
    }

    /**
     * The next getInstance then creates a new instance.
     */
    public void releaseInstance() {
        instance = null;
    }
    //endregion
}
