/*
 * Declares the point-of-interest sheet's views and the two bindable inputs a concrete binding
 * fills in. The addresses view model comes wrapped in LiveData so that it can be observed, while
 * the station accessibility view model is a plain object. Both setters are abstract, and both
 * getters return the protected fields as they stand.
 */
package via.rider.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import via.rider.features.accessible_poi.viewmodel.StationAccessibilityViewModel;
import via.rider.viewmodel.AddressesViewModel;

/**
 * Binding parent of the point-of-interest sheet (layout poi_selection_layout): its title, description, identifier,
 * link and accessibility button, the addresses view model and the station accessibility view model.
 */
public abstract class PoiSelectionBinding extends ViewDataBinding {
    @NonNull
    public final View poiSelectionMain;
    @NonNull
    public final TextView titleView;
    @NonNull
    public final TextView descriptionView;
    @NonNull
    public final TextView detailedIdentifierView;
    @NonNull
    public final TextView linkView;
    @NonNull
    public final View accessibilityButton;

    /**
     * Returned by getViewModel, so a subclass setter must write it for the getter to see a new
     * value.
     */
    @Bindable
    protected MutableLiveData<AddressesViewModel> mViewModel;
    /**
     * Not wrapped in LiveData, so changes inside this object are not observed. In
     * PoiSelectionLayoutBinding, only a fresh setPoiViewModel call marks it dirty.
     */
    @Bindable
    protected StationAccessibilityViewModel mPoiViewModel;

    protected PoiSelectionBinding(Object bindingComponent, View root, int localFieldCount, View poiSelectionMain,
            TextView titleView, TextView descriptionView, TextView detailedIdentifierView, TextView linkView,
            View accessibilityButton) {
        // localFieldCount comes from the subclass. The six views are stored exactly as passed.
        super(bindingComponent, root, localFieldCount);
        this.poiSelectionMain = poiSelectionMain;
        this.titleView = titleView;
        this.descriptionView = descriptionView;
        this.detailedIdentifierView = detailedIdentifierView;
        this.linkView = linkView;
        this.accessibilityButton = accessibilityButton;
    }

    public abstract void setViewModel(@Nullable MutableLiveData<AddressesViewModel> viewModel);

    @Nullable
    public MutableLiveData<AddressesViewModel> getViewModel() {
        return mViewModel;
    }

    public abstract void setPoiViewModel(@Nullable StationAccessibilityViewModel poiViewModel);

    @Nullable
    public StationAccessibilityViewModel getPoiViewModel() {
        return mPoiViewModel;
    }
}
