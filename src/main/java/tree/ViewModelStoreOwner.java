package tree;

/**
 * A scope that owns ViewModel.
 *
 */
public interface ViewModelStoreOwner {

    /**
     * Implementations return the store that holds this scope's ViewModels.
     */
    ViewModelStore getViewModelStore();
}
