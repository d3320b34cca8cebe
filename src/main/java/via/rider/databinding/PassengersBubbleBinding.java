/*
 * Binds a passengers bubble to an AddressesViewModel held in a MutableLiveData. The bubble has add
 * and remove buttons with icons and content descriptions, a count label, and a container whose
 * visibility is bound. setLiveData and the change callbacks set bits in mDirtyFlags: 0x1 for the
 * LiveData, 0x2 for the view model, and 0x4 for a full invalidation. executeBindings snapshots and
 * clears them, reads every value from the current view model in one pass and applies them all. Two
 * reused listeners forward clicks, each gated by the view model's can-add or can-remove result.
 */
package via.rider.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.lifecycle.LiveData;

import maacom.saptco.R;

import via.rider.viewmodel.AddressesViewModel;

public class PassengersBubbleBinding extends PassengersBubbleBaseBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // These ids are mapped to slots 7 through 11, so mapBindings places those views in the
        // 12-element array the constructor reads.
        sViewsWithIds.put(R.id.llTitle, 7);
        sViewsWithIds.put(R.id.tvPassengerTitle, 8);
        sViewsWithIds.put(R.id.rlPassengersBubbleContainer, 9);
        sViewsWithIds.put(R.id.addRemoveButtonsMain, 10);
        sViewsWithIds.put(R.id.pbPassengersBubbleAnimation, 11);
    }

    @Nullable
    private SecondClickListener mSecondClickListener;
    @Nullable
    private FirstClickListener mFirstClickListener;

    public PassengersBubbleBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }

    private PassengersBubbleBinding(
            androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two observed fields: local id 0 is the LiveData and local id 1 is the view model,
        // matching the cases in onFieldChange.
        super(bindingComponent, root, 2
                , (android.widget.LinearLayout) bindings[10]
                , (android.widget.LinearLayout) bindings[0]
                , (android.widget.FrameLayout) bindings[4]
                , (android.widget.FrameLayout) bindings[6]
                , (android.widget.FrameLayout) bindings[1]
                , (android.widget.ImageView) bindings[5]
                , (android.widget.ImageView) bindings[2]
                , (android.widget.LinearLayout) bindings[7]
                , (android.widget.ProgressBar) bindings[11]
                , (android.widget.RelativeLayout) bindings[9]
                , (via.rider.components.CustomTextView) bindings[8]
                , (via.rider.components.CustomTextView) bindings[3]
        );
        // Clears the tags mapBindings left on these views; setRootTag then ties the root view to
        // this binding.
        this.addRemoveButtonsMain.setTag(null);
        this.addPassengerButton.setTag(null);
        this.passengersBubbleContainer.setTag(null);
        this.removePassengerButton.setTag(null);
        this.addPassengerIcon.setTag(null);
        this.removePassengerIcon.setTag(null);
        this.passengersCountView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Set rather than ORed, because bit 0x4 alone forces a full pass.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 2 is routed to setLiveData; any other id returns false.
        if (2 == variableId) {
            setLiveData((androidx.lifecycle.MutableLiveData<via.rider.viewmodel.AddressesViewModel>) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setLiveData(@Nullable androidx.lifecycle.MutableLiveData<via.rider.viewmodel.AddressesViewModel> LiveData) {
        // The holder is observed as local id 0; the view model inside it is observed separately as
        // local id 1 during executeBindings.
        updateLiveDataRegistration(0, LiveData);
        this.viewModelLiveData = LiveData;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelLiveData((androidx.lifecycle.MutableLiveData<via.rider.viewmodel.AddressesViewModel>) object, fieldId);
            case 1 :
                return onChangeViewModel((via.rider.viewmodel.AddressesViewModel) object, fieldId);
        }
        return false;
    }

    private boolean onChangeViewModelLiveData(androidx.lifecycle.MutableLiveData<via.rider.viewmodel.AddressesViewModel> viewModelLiveData, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeViewModel(via.rider.viewmodel.AddressesViewModel ViewModel, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        LiveData<AddressesViewModel> viewModelLiveData = this.viewModelLiveData;
        boolean viewModelAddPassengerEnabled = false;
        boolean viewModelRemovePassengerEnabled = false;
        java.lang.String viewModelRemovePassengerDescription = null;
        int viewModelAddPassengerIcon = 0;
        java.lang.String viewModelAddPassengerDescription = null;
        int viewModelPassengersBubbleVisibility = 0;
        java.lang.String viewModelPassengersCountText = null;
        int viewModelRemovePassengerIcon = 0;
        SecondClickListener addPassengerClickListener = null;
        FirstClickListener removePassengerClickListener = null;

        if ((dirtyFlags & 0x7L) != 0) {
            AddressesViewModel viewModel = null;
            if (viewModelLiveData != null) {
                viewModel = viewModelLiveData.getValue();
            }
            // Moves the local id 1 observer to whichever view model the LiveData now holds, so
            // that model's change notifications reach onChangeViewModel.
            updateRegistration(1, viewModel);
            if (viewModel != null) {
                viewModelRemovePassengerIcon = viewModel.getRemovePassengerIconResId();
                // Each listener is created once and re-pointed at the current view model on every
                // pass.
                if (mSecondClickListener == null) {
                    mSecondClickListener = new SecondClickListener();
                }
                // The names are crossed: SecondClickListener serves the add button and
                // FirstClickListener the remove button, as their onClick bodies show.
                addPassengerClickListener = mSecondClickListener.setValue(viewModel);
                if (mFirstClickListener == null) {
                    mFirstClickListener = new FirstClickListener();
                }
                removePassengerClickListener = mFirstClickListener.setValue(viewModel);
                viewModelRemovePassengerEnabled = viewModel.canRemovePassenger();
                viewModelRemovePassengerDescription = viewModel.getRemovePassengerDescription();
                viewModelAddPassengerIcon = viewModel.getAddPassengerIconResId();
                viewModelAddPassengerDescription = viewModel.getAddPassengerDescription();
                // This value feeds setVisibility on passengersBubbleContainer. With no view model
                // it stays 0, which is View.VISIBLE.
                viewModelPassengersBubbleVisibility = viewModel.getAddExtraPassengerVisibility();
                viewModelPassengersCountText = viewModel.getPassengersCountText();
                viewModelAddPassengerEnabled = viewModel.canAddPassenger();
            }
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // setOnClick sets the listener and then calls setClickable with the can-add flag, so
            // the button stops taking clicks when adding is not allowed. The remove button below
            // works the same way with its can-remove flag.
            ViewBindingAdapter.setOnClick(this.addPassengerButton, addPassengerClickListener, viewModelAddPassengerEnabled);
            this.passengersBubbleContainer.setVisibility(viewModelPassengersBubbleVisibility);
            ViewBindingAdapter.setOnClick(this.removePassengerButton, removePassengerClickListener, viewModelRemovePassengerEnabled);
            BindingAdapters.setImageResource(this.addPassengerIcon, viewModelAddPassengerIcon);
            BindingAdapters.setImageResource(this.removePassengerIcon, viewModelRemovePassengerIcon);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.passengersCountView, viewModelPassengersCountText);
            // Content descriptions are written only when the build SDK level is 4 or higher; on
            // lower levels they are skipped.
            if (getBuildSdkInt() >= 4) {
                this.addPassengerIcon.setContentDescription(viewModelAddPassengerDescription);
                this.removePassengerIcon.setContentDescription(viewModelRemovePassengerDescription);
            }
        }
    }
    // Listener Stub Implementations
    public static class FirstClickListener implements android.view.View.OnClickListener{
        private via.rider.viewmodel.AddressesViewModel value;
        /**
         * Returns null for a null view model, so the remove button's listener is cleared.
         */
        public FirstClickListener setValue(via.rider.viewmodel.AddressesViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onRemovePassengerClick(arg0); 
        }
    }
    public static class SecondClickListener implements android.view.View.OnClickListener{
        private via.rider.viewmodel.AddressesViewModel value;
        /**
         * Returns null for a null view model, so the add button's listener is cleared.
         */
        public SecondClickListener setValue(via.rider.viewmodel.AddressesViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onAddPassengerClick(arg0); 
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
