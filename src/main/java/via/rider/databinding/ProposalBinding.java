/*
 * Binds a layout given as an array of root views, with no mapped views, to a MutableLiveData of
 * ProposalViewModel under variable id 14. One observed slot, index 0, sets bit 0x1 when its
 * LiveData changes, and invalidateAll sets 0x2. executeBindings only clears the mask, so the bits
 * serve hasPendingBindings and nothing is written to any view.
 */
package via.rider.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import via.rider.viewmodel.ProposalViewModel;

public class ProposalBinding extends ProposalBindingBase {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    // runtime
    private long mDirtyFlags = -1L;

    public ProposalBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View[] roots) {
        // Zero slots are mapped, because no view of this layout is tagged or listed by id. The
        // private constructor never reads the array.
        this(bindingComponent, roots, mapBindings(bindingComponent, roots, 0, sIncludes, sViewsWithIds));
    }

    private ProposalBinding(DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        // The 1 is the number of observable local fields, matching case 0 in onFieldChange.
        super(bindingComponent, roots[0], 1);
        setRootTag(roots);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Invalidation uses 0x2, leaving 0x1 to mean that the LiveData changed.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from construction, because the mask starts at -1L, and after any invalidation
            // or LiveData change, until executeBindings runs.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Id 14 is the only accepted variable. Other ids return false and nothing changes.
        if (14 == variableId) {
            setViewModel((MutableLiveData<ProposalViewModel>) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setViewModel(@Nullable MutableLiveData<ProposalViewModel> ViewModel) {
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                // The unchecked cast assumes slot 0 only ever carries a MutableLiveData.
                return onLiveDataChanged((MutableLiveData<ProposalViewModel>) object, fieldId);
        }
        return false;
    }

    private boolean onLiveDataChanged(MutableLiveData<ProposalViewModel> ViewModel, int fieldId) {
        switch (fieldId) {
            // Field id 0 means the whole object changed. Only that case marks the binding dirty.
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Clearing the mask is the only effect of a bind pass here.
            mDirtyFlags = 0;
        }
    }
}
