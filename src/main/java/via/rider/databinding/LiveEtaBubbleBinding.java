/*
 * Declares only the view model slot of the live ETA bubble: it exposes no views, and the view
 * model is a plain object rather than LiveData. A subclass implements setViewModel and stores into
 * mViewModel, which getViewModel returns, or null before one is set.
 */
package via.rider.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import via.rider.viewmodel.PublicTransportVehicleLiveRouteViewModel;

/**
 * Binding parent of the live ETA bubble over a public transport vehicle (layout bubble_live_eta_window), bound to
 * the vehicle's live route view model.
 */
public abstract class LiveEtaBubbleBinding extends ViewDataBinding {

    @Bindable
    protected PublicTransportVehicleLiveRouteViewModel mViewModel;

    protected LiveEtaBubbleBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

    public abstract void setViewModel(@Nullable PublicTransportVehicleLiveRouteViewModel viewModel);

    @Nullable
    public PublicTransportVehicleLiveRouteViewModel getViewModel() {
        return mViewModel;
    }
}
