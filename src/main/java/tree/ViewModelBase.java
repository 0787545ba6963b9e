/*
 * Base for view models, whose empty onCleared hook subclasses may override.
 */
package tree;

public abstract class ViewModelBase {
    public void onCleared() {}
}
