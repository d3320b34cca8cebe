package via.rider.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import via.rider.components.CustomEditText;
import via.rider.components.CustomTextView;
import via.rider.features.subservices.SubServicesViewModel;
import via.rider.viewmodel.AddressesViewModel;
import via.rider.viewmodel.IdleMapViewModel;

/**
 * Binding parent of the pickup and dropoff sheet (layout pickup_dropoff_bottom_layout): the origin and destination
 * rows, their suggestion lists and buttons, and the addresses, view-action and sub-services variables.
 */
public abstract class LayoutBindingBase extends ViewDataBinding {
    @NonNull
    public final View btnDropoffConfirm;
    @NonNull
    public final View btnOriginConfirm;
    @NonNull
    public final View ivBottomSheetStateArrowButton;
    @NonNull
    public final ImageView ivSwapArrow;
    @NonNull
    public final View llCollapsedTop;
    @NonNull
    public final View pickupDropoffBottomBtnOriginSet;
    @NonNull
    public final CustomEditText pickupDropoffBottomETDestinationAddress;
    @NonNull
    public final CustomEditText pickupDropoffBottomETOriginAddress;
    @NonNull
    public final View pickupDropoffBottomLLAddressBottom;
    @NonNull
    public final View pickupDropoffBottomLLOriginPickup;
    @NonNull
    public final View pickupDropoffBottomPBAddressSuggestions;
    @NonNull
    public final View pickupDropoffBottomRLExtraPassenger;
    @NonNull
    public final View pickupDropoffBottomRLReadOnlyOrigin;
    @NonNull
    public final RelativeLayout rlDestination;
    @NonNull
    public final RelativeLayout rlOrigin;
    @NonNull
    public final RecyclerView rvAddressSuggestions;
    @NonNull
    public final View rvAddressSuggestionsList;
    @NonNull
    public final View rvOriginSuggestions;
    @NonNull
    public final CustomTextView tvDestinationDescription;
    @NonNull
    public final CustomTextView tvHeaderTitle;
    @NonNull
    public final CustomTextView tvOriginDescription;

    @Bindable
    protected MutableLiveData<AddressesViewModel> mViewModel;
    @Bindable
    protected MutableLiveData<IdleMapViewModel> mViewActionLiveData;
    @Bindable
    protected SubServicesViewModel mSubServicesViewModel;

    protected LayoutBindingBase(Object bindingComponent, View root, int localFieldCount,
            View btnDropoffConfirm,
            View btnOriginConfirm,
            View ivBottomSheetStateArrowButton,
            ImageView ivSwapArrow,
            View llCollapsedTop,
            View pickupDropoffBottomBtnOriginSet,
            CustomEditText pickupDropoffBottomETDestinationAddress,
            CustomEditText pickupDropoffBottomETOriginAddress,
            View pickupDropoffBottomLLAddressBottom,
            View pickupDropoffBottomLLOriginPickup,
            View pickupDropoffBottomPBAddressSuggestions,
            View pickupDropoffBottomRLExtraPassenger,
            View pickupDropoffBottomRLReadOnlyOrigin,
            RelativeLayout rlDestination,
            RelativeLayout rlOrigin,
            RecyclerView rvAddressSuggestions,
            View rvAddressSuggestionsList,
            View rvOriginSuggestions,
            CustomTextView tvDestinationDescription,
            CustomTextView tvHeaderTitle,
            CustomTextView tvOriginDescription) {
        super(bindingComponent, root, localFieldCount);
        this.btnDropoffConfirm = btnDropoffConfirm;
        this.btnOriginConfirm = btnOriginConfirm;
        this.ivBottomSheetStateArrowButton = ivBottomSheetStateArrowButton;
        this.ivSwapArrow = ivSwapArrow;
        this.llCollapsedTop = llCollapsedTop;
        this.pickupDropoffBottomBtnOriginSet = pickupDropoffBottomBtnOriginSet;
        this.pickupDropoffBottomETDestinationAddress = pickupDropoffBottomETDestinationAddress;
        this.pickupDropoffBottomETOriginAddress = pickupDropoffBottomETOriginAddress;
        this.pickupDropoffBottomLLAddressBottom = pickupDropoffBottomLLAddressBottom;
        this.pickupDropoffBottomLLOriginPickup = pickupDropoffBottomLLOriginPickup;
        this.pickupDropoffBottomPBAddressSuggestions = pickupDropoffBottomPBAddressSuggestions;
        this.pickupDropoffBottomRLExtraPassenger = pickupDropoffBottomRLExtraPassenger;
        this.pickupDropoffBottomRLReadOnlyOrigin = pickupDropoffBottomRLReadOnlyOrigin;
        this.rlDestination = rlDestination;
        this.rlOrigin = rlOrigin;
        this.rvAddressSuggestions = rvAddressSuggestions;
        this.rvAddressSuggestionsList = rvAddressSuggestionsList;
        this.rvOriginSuggestions = rvOriginSuggestions;
        this.tvDestinationDescription = tvDestinationDescription;
        this.tvHeaderTitle = tvHeaderTitle;
        this.tvOriginDescription = tvOriginDescription;
    }

    public abstract void setViewModel(@Nullable MutableLiveData<AddressesViewModel> viewModel);

    @Nullable
    public MutableLiveData<AddressesViewModel> getViewModel() {
        return mViewModel;
    }

    public abstract void setViewActionLiveData(@Nullable MutableLiveData<IdleMapViewModel> viewActionLiveData);

    @Nullable
    public MutableLiveData<IdleMapViewModel> getViewActionLiveData() {
        return mViewActionLiveData;
    }

    public abstract void setSubServicesViewModel(@Nullable SubServicesViewModel subServicesViewModel);

    @Nullable
    public SubServicesViewModel getSubServicesViewModel() {
        return mSubServicesViewModel;
    }
}
