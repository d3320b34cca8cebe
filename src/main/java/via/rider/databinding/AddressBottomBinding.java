/*
 * Holds the address bottom sheet's view and the live data of the addresses view model it binds;
 * the subclass implements setLiveData.
 */
package via.rider.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import via.rider.components.GenericBottomSheetView;
import via.rider.viewmodel.AddressesViewModel;

/**
 * Binding parent of the address bottom sheet (layout address_bottom_layout): the bottom sheet view and the addresses
 * view model it follows.
 */
public abstract class AddressBottomBinding extends ViewDataBinding {
    @NonNull
    public final GenericBottomSheetView bottomSheetView;

    @Bindable
    protected MutableLiveData<AddressesViewModel> mLiveData;

    protected AddressBottomBinding(Object bindingComponent, View root, int localFieldCount,
            GenericBottomSheetView bottomSheetView) {
        super(bindingComponent, root, localFieldCount);
        this.bottomSheetView = bottomSheetView;
    }

    public abstract void setLiveData(@Nullable MutableLiveData<AddressesViewModel> liveData);

    @Nullable
    public MutableLiveData<AddressesViewModel> getLiveData() {
        return mLiveData;
    }

    /** The view model the view binds; it is the layout's live data variable. */
    public void setViewModel(@Nullable MutableLiveData<AddressesViewModel> viewModel) {
        // The field is stored first, so getLiveData returns the new value even if the subclass's
        // setLiveData does not store it; setLiveData then receives the same value, null included.
        mLiveData = viewModel;
        setLiveData(viewModel);
    }
}
