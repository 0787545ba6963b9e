/*
 * Creates an instance of the requested ViewModelBase subclass; how it is built is left to
 * implementations.
 */
package tree;

public interface ViewModelFactory {
    <T extends ViewModelBase> T create(Class<T> modelClass);
}
