/*
 * Binds the ticket button layout: mapBindings finds the root FrameLayout and the toggle with id
 * toggleButton, and the toggle goes to the parent's toggleButton field. The one variable, a
 * MutableLiveData of IdleViewModel, comes in through setViewModel or through setVariable with id
 * 20. Setting it registers the live data as observed field 0, sets dirty bit 0x1 and requests a
 * rebind, and each change to the live data sets that bit again via onFieldChange. Because
 * executeBindings only zeroes the flags, this class never sets the toggle's state from the view
 * model.
 */
package via.rider.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import maacom.saptco.R;

/**
 * Binding of layout ticket_button_new_layout. The views are only looked up here; the view that inflates the layout
 * fills them itself, so executeBindings sets nothing and only clears the flags. Bit i of
 * mDirtyFlags marks variable i as changed and bit 1 (0x2) marks a full rebind.
 */
public class TicketButtonNewLayoutBinding extends TicketButtonNewBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The value 1 is the toggle's slot in the bindings array, read back by the constructor's
        // cast to CompoundButton.
        sViewsWithIds.put(R.id.toggleButton, 1);
    }

    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;
    // runtime
    private long mDirtyFlags = -1L;

    public TicketButtonNewLayoutBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View[] roots) {
        this(bindingComponent, roots, mapBindings(bindingComponent, roots, 2, sIncludes, sViewsWithIds));
    }

    private TicketButtonNewLayoutBinding(DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        // 1 is the number of observed LiveData fields.
        super(bindingComponent, roots[0], 1
                , (android.widget.CompoundButton) bindings[1]
        );
        // Slot 0 is always the root FrameLayout; its tag is cleared once the view has been found.
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(roots);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (20 == variableId) {
            setViewModel((MutableLiveData<via.rider.viewmodel.IdleViewModel>) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable MutableLiveData<via.rider.viewmodel.IdleViewModel> viewModel) {
        // Registering before storing mViewModel means that a holder replaced here stops notifying
        // this binding, and passing null unregisters the old holder.
        updateLiveDataRegistration(0, viewModel);
        this.mViewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Observers of this binding are told that property 20, the same id setVariable accepts,
        // has changed.
        notifyPropertyChanged(20);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                // Field 0 is the only registration this class makes, so any other id falls through
                // and returns false.
                return onChangeViewModel((MutableLiveData<via.rider.viewmodel.IdleViewModel>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeViewModel(MutableLiveData<via.rider.viewmodel.IdleViewModel> viewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
