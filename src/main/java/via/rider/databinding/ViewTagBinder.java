/*
 * Wraps an already inflated view so it can be handled as a ViewBinding: bind stores the view as
 * given and getRoot returns it, with no lookup of children.
 */
package via.rider.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * The binding of a plain layout included in the map screen; it holds no views that code looks up,
 * so only the root is kept.
 */
public final class ViewTagBinder implements ViewBinding {

    @NonNull
    private final View rootView;

    private ViewTagBinder(@NonNull View rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewTagBinder bind(@NonNull View rootView) {
        return new ViewTagBinder(rootView);
    }
}
