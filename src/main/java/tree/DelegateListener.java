package tree;

/**
 * Receives the lifecycle events ReportFragment dispatches.
 */
public interface DelegateListener {

    void handleEvent(Lifecycle.Event event);
}
