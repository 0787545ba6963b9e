/*
 * Declares one callback method that takes no arguments and returns nothing.
 */
package tree;

public interface OnDoneListener {
    void onDone();
}
