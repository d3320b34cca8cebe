/*
 * Binds a layout root by looking up two required child views, vEmptyState and then vErrorState,
 * and keeps only the root for getRoot; if either lookup returns null it throws a
 * NullPointerException naming that view's resource.
 */
package via.rider.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import maacom.saptco.R;

public final class EmptyStateBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    private EmptyStateBinding(@NonNull View rootView, @NonNull View view, @NonNull View view2) {
        this.rootView = rootView;
    }

    @NonNull
    public static EmptyStateBinding bind(@NonNull View view) {
        // missingId always holds the id of the lookup being tried, so the exception names
        // whichever view was absent; if vEmptyState is found but vErrorState is not, it names
        // vErrorState.
        int missingId = R.id.vEmptyState;
        View vEmptyState = view.findViewById(R.id.vEmptyState);
        if (vEmptyState != null) {
            missingId = R.id.vErrorState;
            View vErrorState = view.findViewById(R.id.vErrorState);
            if (vErrorState != null) {
                return new EmptyStateBinding(view, vEmptyState, vErrorState);
            }
        }
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    @NonNull
    public View getRoot() {
        return this.rootView;
    }
}
