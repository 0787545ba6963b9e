/*
 * One no-argument hook for each toggle category, plus two logging hooks that take either a message
 * string or any object.
 */
package tree;

/**
 * Callbacks through which tasks and receivers update MainActivity while it is the current screen.
 */
public interface ListenerActivity {

    void onAutoAnswerChanged();

    void onBluetoothChanged();

    void onGpsChanged();

    void onNetworkChanged();

    void onPlaneChanged();

    void onRotationChanged();

    void onWifiChanged();

    void onSyncChanged();

    void onUsbTetherChanged();

    void onSystemChanged();

    void logMessage(String message);

    void logObject(Object object);
}
