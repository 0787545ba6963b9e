package tree;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;

/**
 * Deprecated. Implementers hand out their LifecycleRegistry through getDelegate.
 */
@Deprecated
public interface LegacyListener extends LifecycleOwner
{
	LifecycleRegistry getDelegate();
}
