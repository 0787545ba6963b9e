/*
 * Lazily created singleton holding one shared Activity reference, read and written through public
 * fields.
 */
package tree;

import android.app.Activity;

/**
 * An {@link android.app.Activity} container.
 */
public class ActivityGuard {

    //region Member fields
    public Activity activity;
    //endregion

    //region Singleton Pattern
    public static ActivityGuard instance = null;

    public static synchronized ActivityGuard getInstance() {
        if (instance == null) {
            instance = new ActivityGuard();
        }
        return instance;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        super.clone();
        throw new CloneNotSupportedException();
    }

    /**
     * Drops only the static instance, so the next getInstance builds a fresh object; the old one
     * keeps its activity.
     */
    public void releaseInstance() {
        instance = null;
    }
    //endregion
}
