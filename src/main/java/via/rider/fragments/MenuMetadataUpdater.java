package via.rider.fragments;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import via.rider.frontend.entity.rider.dynamicmenu.MenuMetadata;

/**
 * Hands a newly saved side-menu description to the screens showing the menu, which follow it as
 * live data and rebuild their items.
 */
public final class MenuMetadataUpdater {

    private static final MenuMetadataUpdater INSTANCE = new MenuMetadataUpdater();

    private final MutableLiveData<MenuMetadata> menuMetadata = new MutableLiveData<>();

    private MenuMetadataUpdater() {
    }

    public static MenuMetadataUpdater getInstance() {
        return INSTANCE;
    }

    /**
     * Safe from any thread: the value reaches observers on the main thread.
     */
    public void updateMenuMetadata(@Nullable MenuMetadata metadata) {
        menuMetadata.postValue(metadata);
    }

    public LiveData<MenuMetadata> getMenuMetadata() {
        return menuMetadata;
    }
}
