/*
 * Hands screens one PoiRepository, which is created with the manager and returned unchanged by
 * every call to getPoiRepository.
 */
package via.rider.repository;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * The older way to reach the repositories (kept for the screens that still use it); new code uses
 * RepositoriesContainer.
 */
public class RepositoryManager {

    private final Context context;
    private final PoiRepository poiRepository = new PoiRepository();

    public RepositoryManager(@NonNull Context context) {
        // Holds the application context when there is one, so the manager does not keep a
        // short-lived screen alive.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @NonNull
    public PoiRepository getPoiRepository() {
        return poiRepository;
    }
}
