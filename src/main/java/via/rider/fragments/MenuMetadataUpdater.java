/*
 * A process-wide singleton holding one LiveData of menu metadata: the configuration side writes
 * it, and the menu screens observe it.
 */
package via.rider.fragments;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import via.rider.frontend.entity.rider.dynamicmenu.MenuMetadata;

/**
 * Hands the latest menu metadata saved from the rider configuration to the menu screens that
 * observe it.
 */
public final class MenuMetadataUpdater {

    private static final MenuMetadataUpdater INSTANCE = new MenuMetadataUpdater();

    /**
     * Observers see only the latest value. Posts made before the main thread runs are merged, so
     * an intermediate value can be skipped.
     */
    private final MutableLiveData<MenuMetadata> menuMetadata = new MutableLiveData<>();

    private MenuMetadataUpdater() {
    }

    public static MenuMetadataUpdater getInstance() {
        return INSTANCE;
    }

    /** Posted, so it may be called from the thread that received the configuration. */
    public void updateMenuMetadata(@Nullable MenuMetadata metadata) {
        // A null metadata is posted too, which clears what observers see.
        menuMetadata.postValue(metadata);
    }

    public LiveData<MenuMetadata> getMenuMetadata() {
        return menuMetadata;
    }
}
