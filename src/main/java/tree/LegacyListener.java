package tree;

/**
 * Deprecated. Implementers hand out their DelegateListener through getDelegate.
 */
@Deprecated
public interface LegacyListener extends LifecycleOwner
{
	DelegateListener getDelegate();
}
