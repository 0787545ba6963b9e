/*
 * Makes LiveData's protected postValue and setValue public so any holder can push values.
 */
package tree;

import android.arch.lifecycle.LiveData;

/** LiveData with public setters. */
public class LiveValue<T> extends LiveData<T> {

    @Override
    public void postValue(final T value) {
        super.postValue(value);
    }

    @Override
    public void setValue(final T value) {
        super.setValue(value);
    }
}
