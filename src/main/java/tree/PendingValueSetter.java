package tree;

import android.arch.lifecycle.LiveData;

public class PendingValueSetter implements Runnable {
    public final LiveData liveData;
    public PendingValueSetter(LiveData liveData) {
        this.liveData = liveData;
    }

    @Override
    public void run() {
        Object newValue;
        // Reading and resetting under mDataLock makes taking the pending value atomic. setValue
        // then runs outside the lock.
        synchronized (liveData.mDataLock) {
            newValue = liveData.mPendingData;
            liveData.mPendingData = LiveData.NOT_SET;
        }
        //noinspection unchecked
        liveData.setValue(newValue);
    }
}
