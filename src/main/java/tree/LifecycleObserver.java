package tree;

import android.arch.lifecycle.LifecycleOwner;

/**
 * Receives a lifecycle event with a handled flag and a DefaultMapHolder.
 */
public interface LifecycleObserver {
	/**
	 * @param source The source of the event
	 * @param event  The event
	 */
	void onStateChanged(LifecycleOwner source, Lifecycle.Event event, boolean handled, DefaultMapHolder definition);
}
