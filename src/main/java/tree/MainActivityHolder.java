/*
 * Holds one Activity reference for the whole process. The holder is created on the first
 * getInstance call and shared until releaseInstance empties the static slot.
 */
package tree;

import android.app.Activity;

/**
 * Lazily created singleton holding one activity reference.
 */
public class MainActivityHolder {

    //region Member fields
    public Activity activity;
    //endregion

    //region Singleton Pattern
    public static MainActivityHolder instance = null;

    /**
     * synchronized, so two threads racing on first use get the same instance.
     */
    public static synchronized MainActivityHolder getInstance() {
        if (instance == null) {
            instance = new MainActivityHolder();
        }
        return instance;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Either super.clone or the next line throws, so a clone never escapes.
        super.clone();
        throw new CloneNotSupportedException();
    }

    /**
     * Clears only the static reference. The old instance keeps its activity.
     */
    public void releaseInstance() {
        instance = null;
    }
    //endregion
}
