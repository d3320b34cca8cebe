package via.rider.repository;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * The older way to reach the repositories (kept for the screens that still use it); new code uses
 * RepositoriesContainer.
 */
public class RepositoryManager {

    private final Context context;

    public RepositoryManager(@NonNull Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
