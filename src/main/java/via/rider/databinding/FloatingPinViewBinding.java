/*
 * Declares the pin views and the LiveData slot of the idle state view model for the floating pin.
 * A concrete subclass supplies the looked-up views through the constructor and implements
 * setViewModel. getViewModel reads back mViewModel, which holds whatever LiveData the subclass
 * last stored, or null before any.
 */
package via.rider.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import via.rider.components.components.PickupDropoffFloatingBubble;
import via.rider.viewmodel.IdleStateViewModel;

/**
 * Binding parent of the floating pin (layout layout_floating_pin_view): the pin image, the second
 * pin icon, the pickup / drop-off address bubble and the idle state view model they follow.
 */
public abstract class FloatingPinViewBinding extends ViewDataBinding {
    @NonNull
    public final ImageView ivPin;

    @NonNull
    public final ImageView secondIcon;

    @NonNull
    public final PickupDropoffFloatingBubble bubble;

    @Bindable
    protected MutableLiveData<IdleStateViewModel> mViewModel;

    protected FloatingPinViewBinding(Object bindingComponent, View root, int localFieldCount, ImageView ivPin,
            ImageView secondIcon, PickupDropoffFloatingBubble bubble) {
        super(bindingComponent, root, localFieldCount);
        this.ivPin = ivPin;
        this.secondIcon = secondIcon;
        this.bubble = bubble;
    }

    public abstract void setViewModel(@Nullable MutableLiveData<IdleStateViewModel> viewModel);

    @Nullable
    public MutableLiveData<IdleStateViewModel> getViewModel() {
        return mViewModel;
    }
}
