/*
 * Binds a trip details panel to a MutableLiveData of IdleMapViewModel. The panel has set-origin
 * and set-destination buttons with their layouts, plus an out-of-zone row with its text. Slot 1
 * observes the LiveData and sets bit 0x2, slot 0 observes the IdleMapViewModel it holds and sets
 * 0x1, and invalidateAll sets 0x4. Any of these makes executeBindings read every model property
 * and push it to all the views. Clicks pass through three listener objects that forward to the
 * current model; each is created once and repointed on every bind. The out-of-zone colour resource
 * is resolved through the root view's context before it is applied.
 */
package via.rider.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.lifecycle.MutableLiveData;

import maacom.saptco.R;

import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.components.SizeAdjustingTextView;
import via.rider.statemachine.AnimatedVisibility;
import via.rider.viewmodel.IdleMapViewModel;

public class TripDetailsBinding extends TripDetailsBindingBase  {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slot 6 is found by id rather than by tag and is passed to the base class. Its tag is not
        // cleared below.
        sViewsWithIds.put(R.id.tvOOZTitle, 6);
    }
    // listeners
    private FirstClickListener secondClickListenerAndroidViewViewsetDestinationClick;
    /**
     * Holds the SecondClickListener, which forwards clicks to onOutOfZoneButtonClick. It is reused
     * in the same way across binds.
     */
    private SecondClickListener thirdClickListenerAndroidViewViewonOutOfZoneButtonClick;
    /**
     * Holds the ThirdClickListener, which forwards clicks to onSetOriginClick. It is reused in the
     * same way across binds.
     */
    private ThirdClickListener singleClickListenerAndroidViewViewsetOriginClick;

    // runtime
    private long mDirtyFlags = -1L;
    public TripDetailsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View[] roots) {
        // There are 7 slots: 0 to 5 are the tagged views and 6 is the title found by id.
        this(bindingComponent, roots, mapBindings(bindingComponent, roots, 7, sIncludes, sViewsWithIds));
    }
    private TripDetailsBinding(DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        // The base class receives slots in the order 3, 2, 1, 0, 4, 5, 6: button1, layout1,
        // button2, layout2, layout3, textView1, then the title. The 2 is the number of observed
        // fields.
        super(bindingComponent, roots[0], 2
            , (CustomButton) bindings[3]
            , (LinearLayout) bindings[2]
            , (CustomButton) bindings[1]
            , (LinearLayout) bindings[0]
            , (LinearLayout) bindings[4]
            , (CustomTextView) bindings[5]
            , (SizeAdjustingTextView) bindings[6]
            );
        // The check runs at construction because every bind calls getBindingAdapters on the
        // component for the animated visibility states.
        ensureBindingComponentIsNotNull(BindingAdapters.class);
        this.button1.setTag(null);
        this.layout1.setTag(null);
        this.button2.setTag(null);
        this.layout2.setTag(null);
        this.layout3.setTag(null);
        this.textView1.setTag(null);
        setRootTag(roots);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 marks a full invalidation. It sits outside the two observed-field bits but
                // inside the 0x7 mask used by executeBindings.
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
        // Variable id 7 is the only one handled. Any other id returns false.
        if (7 == variableId) {
            setViewModelLiveData((MutableLiveData<IdleMapViewModel>) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModelLiveData(@Nullable MutableLiveData<IdleMapViewModel> ViewModelLiveData) {
        // The LiveData is registered in slot 1, so a new value sets 0x2 through onLiveDataChanged.
        updateLiveDataRegistration(1, ViewModelLiveData);
        this.viewModelLiveData = ViewModelLiveData;
        synchronized(this) {
            // Unlike PickupDropoffBinding, 0x2 here is the LiveData bit, and 0x1 belongs to the
            // model object in slot 0.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the IdleMapViewModel inside the LiveData. Slot 1 is the LiveData itself.
        switch (localFieldId) {
            case 0 :
                return onViewModelChanged((IdleMapViewModel) object, fieldId);
            case 1 :
                return onLiveDataChanged((MutableLiveData<IdleMapViewModel>) object, fieldId);
        }
        return false;
    }
    private boolean onViewModelChanged(IdleMapViewModel viewModel, int fieldId) {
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
    private boolean onLiveDataChanged(MutableLiveData<IdleMapViewModel> viewModelLiveData, int fieldId) {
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
            // The mask is snapshotted and cleared under the lock. A change during the bind sets
            // new bits and causes a fresh pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        MutableLiveData<IdleMapViewModel> viewModelLiveData = this.viewModelLiveData;
        boolean viewModelIsSetOriginButtonEnabled = false;
        int viewModelOutOfZoneLayoutVisibility = 0;
        ThirdClickListener viewModelOnSetOriginClick = null;
        String viewModelSetOriginButtonText = null;
        AnimatedVisibility viewModelSetDestinationLayoutState = null;
        boolean viewModelIsSetOriginButtonClickable = false;
        SecondClickListener viewModelOnOutOfZoneButtonClick = null;
        boolean viewModelIsSetDestinationButtonEnabled = false;
        String viewModelSetDestinationButtonText = null;
        int viewModelOutOfZoneTextColorRes = 0;
        FirstClickListener viewModelOnSetDestinationClick = null;
        Drawable viewModelOutOfZoneTextDrawable = null;
        AnimatedVisibility viewModelSetOriginLayoutState = null;
        boolean viewModelIsSetDestinationButtonClickable = false;
        int outOfZoneTextColor = 0;

        // 0x7 takes in any of the three bits, so a LiveData swap, a model change or an
        // invalidation all trigger a complete refresh of every view.
        if (((dirtyFlags) & 0x7L) != 0) {
            IdleMapViewModel viewModel = null;
            if (viewModelLiveData != null) {
                // read viewModelLiveData.getValue()
                viewModel = viewModelLiveData.getValue();
            }
            // Slot 0 follows whichever model the LiveData currently holds. Replacing the held
            // model moves observation to the new object.
            updateRegistration(0, viewModel);

            if (viewModel != null) {
                viewModelIsSetOriginButtonEnabled = viewModel.isSetOriginInZone();
                viewModelOutOfZoneLayoutVisibility = viewModel.getOozButtonVisibility();
                // The listener is allocated on the first bind that has a model. Later passes only
                // call setValue on it.
                if (singleClickListenerAndroidViewViewsetOriginClick == null) {
                    singleClickListenerAndroidViewViewsetOriginClick = new ThirdClickListener();
                }
                // setValue returns the listener itself for a non-null model, so the view always
                // receives the listener here.
                viewModelOnSetOriginClick = singleClickListenerAndroidViewViewsetOriginClick.setValue(viewModel);
                viewModelSetOriginButtonText = viewModel.getConfirmButtonText();
                viewModelSetDestinationLayoutState = viewModel.getDestinationButtonVisibility();
                viewModelIsSetOriginButtonClickable = viewModel.isSetOriginButtonClickable();
                if (thirdClickListenerAndroidViewViewonOutOfZoneButtonClick == null) {
                    thirdClickListenerAndroidViewViewonOutOfZoneButtonClick = new SecondClickListener();
                }
                viewModelOnOutOfZoneButtonClick = thirdClickListenerAndroidViewViewonOutOfZoneButtonClick.setValue(viewModel);
                viewModelIsSetDestinationButtonEnabled = viewModel.isSetDestinationInZone();
                viewModelSetDestinationButtonText = viewModel.getDropoffButtonText();
                viewModelOutOfZoneTextColorRes = viewModel.getOozArrowColor();
                if (secondClickListenerAndroidViewViewsetDestinationClick == null) {
                    secondClickListenerAndroidViewViewsetDestinationClick = new FirstClickListener();
                }
                viewModelOnSetDestinationClick = secondClickListenerAndroidViewViewsetDestinationClick.setValue(viewModel);
                viewModelOutOfZoneTextDrawable = viewModel.getOozArrowDrawable();
                viewModelSetOriginLayoutState = viewModel.getOriginButtonVisibility();
                viewModelIsSetDestinationButtonClickable = viewModel.isSetDestinationButtonClickable();
            }
            // Resolved only when a model is present; otherwise the colour stays 0.
            if (viewModel != null) {
                // getColor throws Resources.NotFoundException when the id returned by
                // getOozArrowColor is not a colour resource, including 0.
                outOfZoneTextColor = ContextCompat.getColor(getRoot().getContext(), viewModelOutOfZoneTextColorRes);
            }
        }
        if (((dirtyFlags) & 0x7L) != 0) {
            this.button1.setEnabled(viewModelIsSetDestinationButtonEnabled);
            TextViewBindingAdapter.setText(this.button1, viewModelSetDestinationButtonText);
            this.mBindingComponent.getBindingAdapters().setAnimatedVisibility(this.button1, viewModelSetDestinationLayoutState);
            // setOnClick installs the listener and sets clickable from the flag. With no model,
            // both buttons get a null listener and clickable false.
            ViewBindingAdapter.setOnClick(this.button1, viewModelOnSetDestinationClick, viewModelIsSetDestinationButtonClickable);
            // The layout uses the same animated visibility state as its button, so the two appear
            // and hide together.
            this.mBindingComponent.getBindingAdapters().setAnimatedVisibility(this.layout1, viewModelSetDestinationLayoutState);
            this.button2.setEnabled(viewModelIsSetOriginButtonEnabled);
            TextViewBindingAdapter.setText(this.button2, viewModelSetOriginButtonText);
            this.mBindingComponent.getBindingAdapters().setAnimatedVisibility(this.button2, viewModelSetOriginLayoutState);
            ViewBindingAdapter.setOnClick(this.button2, viewModelOnSetOriginClick, viewModelIsSetOriginButtonClickable);
            this.mBindingComponent.getBindingAdapters().setAnimatedVisibility(this.layout2, viewModelSetOriginLayoutState);
            // The listener is set on the whole out-of-zone layout rather than on a single child.
            // Its visibility comes straight from getOozButtonVisibility, with 0 (View.VISIBLE)
            // when there is no model.
            this.layout3.setOnClickListener(viewModelOnOutOfZoneButtonClick);
            this.layout3.setVisibility(viewModelOutOfZoneLayoutVisibility);
            TextViewBindingAdapter.setDrawableEnd(this.textView1, viewModelOutOfZoneTextDrawable);
            // Without a model the colour stays 0, which as an ARGB value is fully transparent
            // text.
            this.textView1.setTextColor(outOfZoneTextColor);
        }
    }

    /**
     * Sends a click to onSetDestinationClick of the model last passed to setValue. setValue
     * returns null for a null model, so in that case the view gets no listener at all.
     */
    public static class FirstClickListener implements android.view.View.OnClickListener{
        private IdleMapViewModel value;
        public FirstClickListener setValue(IdleMapViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // This binding only calls setValue inside its model non-null branch, so value is set
            // before any click reaches here.
            this.value.onSetDestinationClick(arg0);
        }
    }

    /**
     * Sends a click to onOutOfZoneButtonClick of the stored model. As with the other listeners,
     * setValue returns null when given a null model.
     */
    public static class SecondClickListener implements android.view.View.OnClickListener{
        private IdleMapViewModel value;
        public SecondClickListener setValue(IdleMapViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onOutOfZoneButtonClick(arg0);
        }
    }

    /**
     * Sends a click to onSetOriginClick of the stored model. setValue returns this for a non-null
     * model and null otherwise.
     */
    public static class ThirdClickListener implements android.view.View.OnClickListener{
        private IdleMapViewModel value;
        public ThirdClickListener setValue(IdleMapViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onSetOriginClick(arg0);
        }
    }

}
