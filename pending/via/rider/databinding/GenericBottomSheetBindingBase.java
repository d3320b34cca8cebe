package via.rider.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import via.rider.components.GenericBottomSheetView;
import via.rider.viewmodel.ProposalViewModel;

/**
 * Binding parent of the multi-leg bottom sheet (layout multi_leg_bottom_layout): the bottom sheet view and the
 * proposal view model it follows.
 */
public abstract class GenericBottomSheetBindingBase extends ViewDataBinding {
    @NonNull
    public final GenericBottomSheetView bottomSheetView;

    protected GenericBottomSheetBindingBase(Object bindingComponent, View root, int localFieldCount,
            GenericBottomSheetView bottomSheetView) {
        super(bindingComponent, root, localFieldCount);
        this.bottomSheetView = bottomSheetView;
    }

    public abstract void setViewModelLiveData(@Nullable MutableLiveData<ProposalViewModel> viewModelLiveData);
}
