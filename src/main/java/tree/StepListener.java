/*
 * Callback that ShakeSensorListener calls with its current shake strike count.
 */
package tree;

public interface StepListener {

    void onCountChanged(int count);
}
