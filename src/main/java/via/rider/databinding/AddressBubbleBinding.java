/*
 * Binds an address bubble layout to an IdleStateViewModel held in a MutableLiveData. setLiveData
 * stores and observes the holder, and the change callbacks set bits in mDirtyFlags: 0x1 for a new
 * or changed LiveData, 0x2 for a change the view model reports itself, and 0x4 for a full
 * invalidation. executeBindings takes and clears those bits under the lock, then pushes the view
 * model's arrow icon, label, hint, colours, typeface name and click handler into the views. Any of
 * the three bits triggers the same full refresh. A single AddressClickListener is reused across
 * rebinds and forwards bubble clicks to the view model.
 */
package via.rider.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;

import maacom.saptco.R;

import via.rider.viewmodel.IdleStateViewModel;

public class AddressBubbleBinding extends AddressBubbleBaseBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Maps the addressBubble id to slot 4, so mapBindings puts that view at bindings[4], which
        // the constructor hands to the base class first.
        sViewsWithIds.put(R.id.addressBubble, 4);
    }

    @NonNull
    private final android.widget.ImageView mboundView2;
    @Nullable
    private AddressClickListener mAddressClickListener;

    public AddressBubbleBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root and fills an array of 5 views, indexed by the slots the
        // private constructor casts below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private AddressBubbleBinding(
            androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the number of observed fields: local id 0 is the LiveData and local id 1 is the
        // view model, matching the cases in onFieldChange.
        super(bindingComponent, root, 2
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
                , (via.rider.components.CustomTextView) bindings[3]
                , (via.rider.components.CustomTextView) bindings[1]
        );
        // Clears the tags that mapBindings left on these views; setRootTag then ties the root view
        // to this binding.
        this.addressBubbleLayout.setTag(null);
        this.mboundView2 = (android.widget.ImageView) bindings[2];
        this.mboundView2.setTag(null);
        this.addressTextView.setTag(null);
        this.addressLabelView.setTag(null);
        setRootTag(root);
        // Schedules a first pass so the views get their null-model defaults before any LiveData is
        // supplied.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, because bit 0x4 alone is enough: executeBindings
                // refreshes everything when any of the low three bits is set.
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
        // Only variable id 5 is routed to setLiveData; any other id returns false and leaves the
        // binding unchanged.
        if (5 == variableId) {
            setLiveData((androidx.lifecycle.MutableLiveData<via.rider.viewmodel.IdleStateViewModel>) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setLiveData(@Nullable androidx.lifecycle.MutableLiveData<via.rider.viewmodel.IdleStateViewModel> LiveData) {
        // Registers the holder as local id 0, so its value changes come back through onFieldChange
        // case 0 and set bit 0x1.
        updateLiveDataRegistration(0, LiveData);
        this.viewModelLiveData = LiveData;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeLiveData((androidx.lifecycle.MutableLiveData<via.rider.viewmodel.IdleStateViewModel>) object, fieldId);
            case 1 :
                return onChangeViewModel((via.rider.viewmodel.IdleStateViewModel) object, fieldId);
        }
        return false;
    }

    private boolean onChangeLiveData(androidx.lifecycle.MutableLiveData<via.rider.viewmodel.IdleStateViewModel> viewModelLiveData, int fieldId) {
        // Only fieldId 0 sets the dirty bit and returns true; any other field id leaves the flags
        // alone and returns false, so no rebind follows from it.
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
    private boolean onChangeViewModel(via.rider.viewmodel.IdleStateViewModel ViewModel, int fieldId) {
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
            // The flags are read and reset under the lock, so a change that arrives during the
            // pass sets fresh bits and schedules another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        LiveData<IdleStateViewModel> viewModelLiveData = this.viewModelLiveData;
        IdleStateViewModel viewModel = null;
        AddressClickListener addressClickListener = null;
        java.lang.String viewModelAddressLabelAttribute = null;
        java.lang.String viewModelAddressLabel = null;
        java.lang.String viewModelAddressText = null;
        int viewModelAddressIcon = 0;
        boolean viewModelNotNull = false;

        if ((dirtyFlags & 0x7L) != 0) {
            if (viewModelLiveData != null) {
                viewModel = viewModelLiveData.getValue();
            }
            // Moves the local id 1 observer to whichever view model the LiveData now holds; a null
            // value clears that registration.
            updateRegistration(1, viewModel);
            if (viewModel != null) {
                viewModelAddressIcon = viewModel.getArrowIconRes();
                viewModelAddressLabelAttribute = viewModel.getTypefaceName();
                viewModelAddressLabel = viewModel.getAddressLabel();
                viewModelAddressText = viewModel.getAddressHint();
                // The listener is created once and then only re-pointed, so rebinding does not
                // allocate a new one.
                if (mAddressClickListener == null) {
                    mAddressClickListener = new AddressClickListener();
                }
                // Inside this branch viewModel is non-null, so setValue returns the listener
                // itself.
                addressClickListener = mAddressClickListener.setValue(viewModel);
            }
            viewModelNotNull = viewModel != null;
            // With a view model, bits 0x10 and 0x40 turn on the two colour lookups below; without
            // one, 0x8 and 0x20 are set instead and both lookups are skipped.
            if (viewModelNotNull) {
                dirtyFlags = dirtyFlags | 0x10L | 0x40L;
            } else {
                dirtyFlags = dirtyFlags | 0x8L | 0x20L;
            }
        }
        int addressLabelColor = 0;
        if ((dirtyFlags & 0x10L) != 0) {
            int colorRes = viewModel != null ? viewModel.getLabelColor() : 0;
            // getLabelColor supplies a colour resource id, which is resolved against the root
            // view's context into a packed ARGB int.
            addressLabelColor = ContextCompat.getColor(getRoot().getContext(), colorRes);
        }
        int addressTextColor = 0;
        if ((dirtyFlags & 0x40L) != 0) {
            int colorRes = viewModel != null ? viewModel.getAddressTextColor() : 0;
            addressTextColor = ContextCompat.getColor(getRoot().getContext(), colorRes);
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // without a view model both texts fall back to opaque black
            if (!viewModelNotNull) {
                addressLabelColor = 0xff000000;
                addressTextColor = 0xff000000;
            }
            // With no view model, addressClickListener is still null here, so any earlier click
            // listener is removed from the bubble.
            this.addressBubbleLayout.setOnClickListener(addressClickListener);
            BindingAdapters.setImageResource(this.mboundView2, viewModelAddressIcon);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.addressTextView, viewModelAddressText);
            this.addressTextView.setTextColor(addressTextColor);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.addressLabelView, viewModelAddressLabel);
            this.addressLabelView.setTextColor(addressLabelColor);
            BindingAdapters.setTextAttribute(this.addressLabelView, viewModelAddressLabelAttribute);
        }
    }
    // Listener Stub Implementations
    public static class AddressClickListener implements android.view.View.OnClickListener{
        private via.rider.viewmodel.IdleStateViewModel value;
        /**
         * Returns null for a null view model, so the result can go straight to setOnClickListener
         * and clear the listener.
         */
        public AddressClickListener setValue(via.rider.viewmodel.IdleStateViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onAddressBubbleClick(arg0); 
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
