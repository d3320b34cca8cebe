/*
 * Binds a pin image, a second icon and a PickupDropoffFloatingBubble to a MutableLiveData of
 * IdleStateViewModel. Two observed slots drive rebinds: slot 0 watches the LiveData and sets bit
 * 0x1, while slot 1 watches the IdleStateViewModel it holds and sets 0x2. invalidateAll sets 0x4.
 * executeBindings reads the model and copies its enabled state, drawable, visibility and bubble
 * animation state into the views. When 0x1 or 0x4 is set it also hands the LiveData to the bubble.
 * When 0x4 is set it installs an inverse listener, so that a value the bubble publishes is written
 * back into this binding's LiveData.
 */
package via.rider.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import via.rider.components.components.PickupDropoffFloatingBubble;
import via.rider.statemachine.AnimatedVisibility;
import via.rider.viewmodel.IdleStateViewModel;

public class PickupDropoffBinding extends FloatingPinViewBinding  {

    /**
     * This listener runs when the bubble reports that its view model attribute changed. It copies
     * the current value of the bubble's LiveData into mViewModel, and writes nothing when
     * mViewModel is null.
     */
    private InverseBindingListener inverseBindingListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModelLiveData = bubble.getViewModelLiveData()
            LiveData callbackArg_0 = bubble.getViewModelLiveData();
            // localize variables for thread safety
            MutableLiveData<IdleStateViewModel> viewModelLiveData = PickupDropoffBinding.this.mViewModel;
            // viewModelLiveData != null
            boolean viewModelJavaLangObjectNull = false;

            viewModelJavaLangObjectNull = (viewModelLiveData) != (null);
            if (viewModelJavaLangObjectNull) {
                // The cast is unchecked. setValue notifies observers, including this binding's
                // slot 0 registration, which sets 0x1 and schedules another bind.
                viewModelLiveData.setValue(((IdleStateViewModel) (callbackArg_0.getValue())));
            }
        }
    };
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // runtime
    private long mDirtyFlags = -1L;
    public PickupDropoffBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View[] roots) {
        // The 3 slots are: 0 the bubble, 1 the pin, 2 the second icon. The 2 passed to super below
        // is the separate count of observed fields.
        this(bindingComponent, roots, mapBindings(bindingComponent, roots, 3, sIncludes, sViewsWithIds));
    }
    private PickupDropoffBinding(DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        super(bindingComponent, roots[0], 2
            , (ImageView) bindings[1]
            , (ImageView) bindings[2]
            , (PickupDropoffFloatingBubble) bindings[0]
            );
        // Fails at construction, not at the first bind, when the component cannot supply
        // BindingAdapters. executeBindings calls getBindingAdapters and
        // getBaseViewBindingInterface on it.
        ensureBindingComponentIsNotNull(BindingAdapters.class);
        this.ivPin.setTag(null);
        this.secondIcon.setTag(null);
        this.bubble.setTag(null);
        setRootTag(roots);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is kept apart from the two field bits because only this bit causes the
                // inverse listener to be installed.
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
        // Variable id 5 is the only one accepted, and it is the same id that setViewModel
        // notifies.
        if (5 == variableId) {
            setViewModel((MutableLiveData<IdleStateViewModel>) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable MutableLiveData<IdleStateViewModel> ViewModelLiveData) {
        // The LiveData is registered in slot 0 before the field is assigned, so later value
        // changes reach onLiveDataChanged.
        updateLiveDataRegistration(0, ViewModelLiveData);
        this.mViewModel = ViewModelLiveData;
        synchronized(this) {
            // 0x1 lies inside both the 0x7 and 0x5 masks. A new LiveData therefore refreshes the
            // views and is also handed to the bubble.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the LiveData, which sets 0x1. Slot 1 is the model object inside it, which sets
        // 0x2.
        switch (localFieldId) {
            case 0 :
                return onLiveDataChanged((MutableLiveData<IdleStateViewModel>) object, fieldId);
            case 1 :
                return onViewModelChanged((IdleStateViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onLiveDataChanged(MutableLiveData<IdleStateViewModel> viewModelLiveData, int fieldId) {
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
    private boolean onViewModelChanged(IdleStateViewModel viewModel, int fieldId) {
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
            // The mask is copied and cleared inside one lock. A change that arrives while views
            // are being set sets fresh bits and leads to another pass rather than being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        MutableLiveData<IdleStateViewModel> viewModelLiveData = this.mViewModel;
        boolean viewModelIsIconEnabled = false;
        Drawable viewModelIconDrawable = null;
        int viewModelIconVisibility = 0;
        AnimatedVisibility viewModelBubbleVisibility = null;

        // 0x7 covers all three bits, so any change refreshes the view state. For example, a model
        // field change sets only 0x2: 0x2 & 0x7 is non-zero, so views update, but 0x2 & 0x5 is 0,
        // so the bubble is not given the LiveData again.
        if (((dirtyFlags) & 0x7L) != 0) {
            IdleStateViewModel viewModel = null;
            if (viewModelLiveData != null) {
                // read viewModelLiveData.getValue()
                viewModel = viewModelLiveData.getValue();
            }
            // Slot 1 is re-registered on the value read here. When the LiveData holds a different
            // model object, observation moves to the new one.
            updateRegistration(1, viewModel);

            // With no LiveData or an empty one, the defaults are used: both icons disabled, no
            // drawable, visibility 0 (View.VISIBLE), and a null bubble visibility.
            if (viewModel != null) {
                viewModelBubbleVisibility = viewModel.getVisibilityForAnimation();
                viewModelIconDrawable = viewModel.getMarkerIcon();
                viewModelIsIconEnabled = viewModel.isInZone5();
                viewModelIconVisibility = viewModel.getPoiVisibility();
            }
        }
        if (((dirtyFlags) & 0x7L) != 0) {
            this.ivPin.setEnabled(viewModelIsIconEnabled);
            ImageViewBindingAdapter.setImageDrawable(this.ivPin, viewModelIconDrawable);
            this.ivPin.setVisibility(viewModelIconVisibility);
            this.secondIcon.setEnabled(viewModelIsIconEnabled);
            this.secondIcon.setVisibility(viewModelIconVisibility);
            this.mBindingComponent.getBindingAdapters().setAnimatedVisibility(this.bubble, viewModelBubbleVisibility);
        }
        // 0x5 means a new LiveData was set or everything was invalidated. A change inside the
        // model alone skips this step.
        if ((dirtyFlags & 0x5L) != 0) {
            this.bubble.setViewModel(viewModelLiveData);
        }
        // The inverse listener is attached only on a full invalidation, not on every model change.
        if ((dirtyFlags & 0x4L) != 0) {
            this.mBindingComponent.getBaseViewBindingInterface().setViewModelAttrChanged(this.bubble, inverseBindingListener);
        }
    }
}
