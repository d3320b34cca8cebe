/*
 * A default binding-adapter method that data binding calls on a component implementing this
 * interface; it passes the layout's inverse listener to view-model views, so they can report a
 * view model they bound on their own.
 */
package via.smvvm;

import android.view.View;

import androidx.databinding.BindingAdapter;
import androidx.databinding.InverseBindingListener;

/**
 * The instance binding adapters for views that follow a view model: the two-way path by which a
 * {@link BaseViewModelView} reports a view model it took on itself back to the layout's live data.
 */
public interface BaseViewBindingInterface {

    /** app:viewModelAttrChanged: the listener told when the view's view model changes. */
    @BindingAdapter("viewModelAttrChanged")
    default void setViewModelAttrChanged(View view, InverseBindingListener listener) {
        // For any other kind of view the listener is dropped and the attribute has no effect.
        if (view instanceof BaseViewModelView) {
            ((BaseViewModelView<?, ?>) view).setViewModelAttrChanged(listener);
        }
    }
}
