/*
 * Holds the map's data binding adapters as default instance methods, each handing its value
 * straight to CustomMapView. Because they are instance adapters, generated bindings reach them
 * through a DataBindingComponent that supplies an implementation of this interface.
 */
package via.rider.components.components;

import androidx.databinding.BindingAdapter;
import androidx.databinding.InverseBindingListener;
import androidx.lifecycle.MutableLiveData;

import via.rider.viewmodel.ProposalMapViewModel;

/**
 * The instance binding adapters of the map view: the booking markers' view model it draws, and the
 * two-way path by which the map reports a change of that view model back to the layout's live data.
 */
public interface MapViewBindingInterface {

    /** app:bookingMarkersViewModel: the live data of the view model whose markers the map draws. */
    @BindingAdapter("bookingMarkersViewModel")
    default void setBookingMarkersViewModel(CustomMapView view, MutableLiveData<ProposalMapViewModel> bookingMarkersViewModel) {
        view.setBookingMarkersViewModel(bookingMarkersViewModel);
    }

    /** app:bookingMarkersViewModelAttrChanged: the listener told when the map changes that view model. */
    @BindingAdapter("bookingMarkersViewModelAttrChanged")
    default void setBookingMarkersViewModelAttrChanged(CustomMapView view, InverseBindingListener listener) {
        // The AttrChanged suffix pairs this listener with the bookingMarkersViewModel attribute
        // for two-way binding; the map view receives it through setListeners.
        view.setListeners(listener);
    }
}
