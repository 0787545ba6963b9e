package tree;

import android.app.Activity;

/**
 * Lazily created singleton holding one activity reference.
 */
public class ActivityHolder2 {

    //region Member fields
    public Activity activity;
    //endregion

    //region Singleton Pattern
    public static ActivityHolder2 instance = null;

    public static synchronized ActivityHolder2 getInstance() {
        if (instance == null) {
            instance = new ActivityHolder2();
        }
        return instance;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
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
