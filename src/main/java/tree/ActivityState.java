/*
 * Lazily created singleton holding one shared Activity reference.
 */
package tree;

import android.app.Activity;

public class ActivityState {
    
    //region Member fields
    public Activity activity;
    //endregion

    //region Singleton Pattern
    public static ActivityState instance = null;

    public static synchronized ActivityState getInstance() {
        if (instance == null) {
            instance = new ActivityState();
        }
        return instance;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        super.clone();
        throw new CloneNotSupportedException();
    }

    /**
     * Clears both the static instance and this object's activity, so holders of the old object no
     * longer see the Activity.
     */
    public void releaseInstance() {
        instance = null;
        activity = null;
    }
    //endregion
}
