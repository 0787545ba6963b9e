/*
 * Callback that receives a changed value of type T.
 */
package tree;

public interface ValueObserver<T> {
    void onChanged(T value);
}
