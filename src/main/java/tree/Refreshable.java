/*
 * RefreshTask calls refresh on the main thread and uses this type to pick the device-admin check.
 */
package tree;

/**
 * A screen that can reload its views.
 */
public interface Refreshable {

    void refresh();
}
