package tree;

import java.util.HashMap;

/**
 * Class that stores ViewModels.
 *
 */
public class ViewModelStore {

    /**
     * The hashmap to store the ViewModels.
     */
    public final HashMap<String, ViewModelBase> stores;

    /**
     * Constructor.
     */
    public ViewModelStore() {
        stores = new HashMap<>();
    }

    /**
     * Clears all stored ViewModels.
     */
    public final void clear() {
        // Each ViewModel gets onCleared before the map is emptied, so none is dropped without
        // being told.
        for (ViewModelBase base : stores.values()) {
            base.onCleared();
        }

        stores.clear();
    }
}
