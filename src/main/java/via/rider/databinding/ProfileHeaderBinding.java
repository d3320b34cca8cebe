/*
 * Wraps an already inflated header view so that getRoot hands it back. bind does no lookup or
 * check, so any view passed in becomes the root.
 */
package via.rider.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * The profile screen's header include; it holds no views that code looks up, so only the root is
 * kept.
 */
public final class ProfileHeaderBinding implements ViewBinding {

    @NonNull
    private final View rootView;

    private ProfileHeaderBinding(@NonNull View rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ProfileHeaderBinding bind(@NonNull View rootView) {
        return new ProfileHeaderBinding(rootView);
    }
}
