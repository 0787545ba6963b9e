package tree;

/**
 * Has a Lifecycle (the tree copy, not android.arch's).
 */
public interface LifecycleOwner {

    Lifecycle getLifecycle();
}
