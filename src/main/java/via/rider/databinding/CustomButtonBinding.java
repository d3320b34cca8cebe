/*
 * Binds a single CustomButton, taken from a root array with no id-mapped extra views, to an
 * IdleMapViewModel held in a MutableLiveData. setLiveData and the change callbacks set bits in
 * mDirtyFlags: 0x1 for a view model change, 0x2 for a LiveData change, and 0x4 for a full
 * invalidation. executeBindings snapshots and clears these bits under the lock, then sets the
 * button's enabled state, text and click handling from the current view model. Clicks go through
 * one reused ButtonClickListener to the view model's set-origin handler.
 */
package via.rider.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.lifecycle.LiveData;

import via.rider.viewmodel.IdleMapViewModel;

public class CustomButtonBinding extends CustomButtonBaseBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    @Nullable
    private ButtonClickListener mButtonClickListener;

    public CustomButtonBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View[] roots) {
        // The bindings array has one element, and index 0 holds the button taken from the roots.
        this(bindingComponent, roots, mapBindings(bindingComponent, roots, 1, sIncludes, sViewsWithIds));
    }

    private CustomButtonBinding(
            androidx.databinding.DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        // Two observed fields: local id 0 is the view model and local id 1 is the LiveData. This
        // is the reverse of the order AddressBubbleBinding uses.
        super(bindingComponent, roots[0], 2
                , (via.rider.components.CustomButton) bindings[0]
        );
        this.button.setTag(null);
        setRootTag(roots);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x4 alone forces a full pass, since executeBindings tests the low three bits
                // together.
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
        // Only variable id 7 reaches setLiveData; every other id is rejected with false.
        if (7 == variableId) {
            setLiveData((androidx.lifecycle.MutableLiveData<via.rider.viewmodel.IdleMapViewModel>) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setLiveData(@Nullable androidx.lifecycle.MutableLiveData<via.rider.viewmodel.IdleMapViewModel> LiveData) {
        // Registered as local id 1, which matches case 1 of onFieldChange and dirty bit 0x2.
        updateLiveDataRegistration(1, LiveData);
        this.viewModelLiveData = LiveData;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((via.rider.viewmodel.IdleMapViewModel) object, fieldId);
            case 1 :
                return onChangeLiveData((androidx.lifecycle.MutableLiveData<via.rider.viewmodel.IdleMapViewModel>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeViewModel(via.rider.viewmodel.IdleMapViewModel ViewModel, int fieldId) {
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
    private boolean onChangeLiveData(androidx.lifecycle.MutableLiveData<via.rider.viewmodel.IdleMapViewModel> ViewModelLiveData, int fieldId) {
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
        LiveData<IdleMapViewModel> viewModelLiveData = this.viewModelLiveData;
        java.lang.String viewModelText = null;
        boolean viewModelButtonEnabled = false;
        boolean viewModelButtonClickable = false;
        ButtonClickListener buttonClickListener = null;

        if ((dirtyFlags & 0x7L) != 0) {
            IdleMapViewModel viewModel = null;
            if (viewModelLiveData != null) {
                viewModel = viewModelLiveData.getValue();
            }
            // Keeps the local id 0 observer on whichever view model the LiveData currently holds;
            // a null value clears it.
            updateRegistration(0, viewModel);
            if (viewModel != null) {
                // Enabled state and clickability come from two separate getters, so the button can
                // look enabled yet ignore clicks. With no view model, both stay false and the text
                // stays null.
                viewModelButtonClickable = viewModel.isSetOriginButtonClickable();
                viewModelButtonEnabled = viewModel.isSetOriginInZone();
                if (mButtonClickListener == null) {
                    mButtonClickListener = new ButtonClickListener();
                }
                buttonClickListener = mButtonClickListener.setValue(viewModel);
                viewModelText = viewModel.getConfirmButtonText();
            }
        }
        if ((dirtyFlags & 0x7L) != 0) {
            this.button.setEnabled(viewModelButtonEnabled);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.button, viewModelText);
            // setOnClick sets the listener and then calls setClickable with the flag, so a false
            // flag leaves the button unclickable even with a listener attached.
            ViewBindingAdapter.setOnClick(this.button, buttonClickListener, viewModelButtonClickable);
        }
    }
    // Listener Stub Implementations
    public static class ButtonClickListener implements android.view.View.OnClickListener{
        private via.rider.viewmodel.IdleMapViewModel value;
        /**
         * Returns itself only for a non-null view model, which lets a null model clear the
         * button's listener.
         */
        public ButtonClickListener setValue(via.rider.viewmodel.IdleMapViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onSetOriginClick(arg0); 
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
