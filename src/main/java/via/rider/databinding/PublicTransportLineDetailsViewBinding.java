/*
 * Holds only the line details view's bindable LiveData of idle view model. The subclass implements
 * setViewModel, and getViewModel returns the stored field, which is null until a setter writes it.
 */
package via.rider.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import via.rider.viewmodel.IdleViewModel;

/**
 * Binding parent of the public transport line details view (layout public_transportation_line_details_view).
 */
public abstract class PublicTransportLineDetailsViewBinding extends ViewDataBinding {

    @Bindable
    protected MutableLiveData<IdleViewModel> mViewModel;

    protected PublicTransportLineDetailsViewBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

    public abstract void setViewModel(@Nullable MutableLiveData<IdleViewModel> viewModel);

    @Nullable
    public MutableLiveData<IdleViewModel> getViewModel() {
        return mViewModel;
    }
}
