/*
 * Binds a layout given as an array of root views, whose single mapped view is the
 * GenericBottomSheetView in slot 0. It accepts one variable, a MutableLiveData of
 * ProposalViewModel under id 14. A change in local field slot 0 sets bit 0x1 of the dirty mask,
 * and invalidateAll sets bit 0x2. executeBindings clears the mask without touching any view, so
 * the bits only drive hasPendingBindings.
 */
package via.rider.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import via.rider.components.GenericBottomSheetView;
import via.rider.viewmodel.ProposalViewModel;

public class GenericBottomSheetBinding extends GenericBottomSheetBindingBase {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // runtime
    private long mDirtyFlags = -1L;
    public GenericBottomSheetBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View[] roots) {
        // The 1 is the size of the mapped-view array, not the number of observed fields.
        this(bindingComponent, roots, mapBindings(bindingComponent, roots, 1, sIncludes, sViewsWithIds));
    }
    private GenericBottomSheetBinding(DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        // The local field count of 1 gives one observable slot, index 0, which onFieldChange
        // dispatches to onLiveDataChanged.
        super(bindingComponent, roots[0], 1
            , (GenericBottomSheetView) bindings[0]
            );
        this.bottomSheetView.setTag(null);
        // The array overload tags every root view, not only roots[0], which is the one given to
        // the base class.
        setRootTag(roots);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 marks a full invalidation and 0x1 marks a LiveData change, so each source
                // keeps its own bit when ORed together.
                mDirtyFlags = 0x2L;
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
        // Id 14 is the only one recognised. Any other id returns false, which tells the caller
        // that this binding does not own that variable.
        if (14 == variableId) {
            // The cast is unchecked. Anything that is not a MutableLiveData fails here with
            // ClassCastException.
            setViewModelLiveData((MutableLiveData<ProposalViewModel>) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModelLiveData(@Nullable MutableLiveData<ProposalViewModel> ViewModelLiveData) {
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0 is known. Any other slot returns false, meaning no rebind is requested.
        switch (localFieldId) {
            case 0 :
                return onLiveDataChanged((MutableLiveData<ProposalViewModel>) object, fieldId);
        }
        return false;
    }
    private boolean onLiveDataChanged(MutableLiveData<ProposalViewModel> ViewModelLiveData, int fieldId) {
        // Field id 0 stands for a change to the whole observed object. Other field ids are ignored
        // and return false.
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

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the mask ends the pending state, even though no view is updated.
            mDirtyFlags = 0;
        }
    }
}
