/*
 * Tracks whether the zoom button's one variable, a LiveData of proposal view model, has changed
 * since the last binding pass, but never writes into the views. setViewModel and the LiveData
 * callback OR bits into mDirtyFlags under the instance lock and ask for a rebind. executeBindings
 * later zeroes the flags, and hasPendingBindings checks only for a nonzero value.
 */
package via.rider.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;


/**
 * Binding of layout multi_leg_zoom_button. The views are only looked up here; the view that inflates the layout
 * fills them itself, so executeBindings sets nothing and only clears the flags. Bit i of
 * mDirtyFlags marks variable i as changed and bit 1 (0x2) marks a full rebind.
 */
public class MultiLegZoomButtonBinding2 extends MultiLegZoomButtonBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    // runtime
    private long mDirtyFlags = -1L;

    public MultiLegZoomButtonBinding2(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings gets one slot because the root is the only view looked up, and it lands in
        // bindings[0].
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }

    private MultiLegZoomButtonBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 1 is the number of observed LiveData fields. The button is the layout's root, so that the sheet can hold it.
        super(bindingComponent, root, 1
                , (via.rider.components.MultiLegZoomButton) bindings[0]
        );
        // Clears the tag mapBindings used to find the button, and setRootTag then stores this
        // binding on root. invalidateAll comes last so that the first pass is requested only after
        // every field is assigned.
        this.zoomButton.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, so the -1 start value is gone once construction ends and
            // only bit 0x2 remains.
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
        // Any other id returns false, so the caller learns that this layout lacks that variable. A
        // value of the wrong type fails the cast.
        if (20 == variableId) {
            setViewModel((MutableLiveData<via.rider.viewmodel.ProposalViewModel>) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable MutableLiveData<via.rider.viewmodel.ProposalViewModel> viewModel) {
        // Registering first moves the slot-0 observer from the old LiveData to this one, or just
        // drops it on null. Example: the flags are 0x2 after construction and become 0x3 here.
        updateLiveDataRegistration(0, viewModel);
        this.mViewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(20);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeViewModel((MutableLiveData<via.rider.viewmodel.ProposalViewModel>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeViewModel(MutableLiveData<via.rider.viewmodel.ProposalViewModel> viewModel, int fieldId) {
        // Only field id 0 sets bit 0x1 and reports true. Any other id leaves the flags as they
        // are.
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
            // This reset is the whole pass, so hasPendingBindings stays false until a setter or a
            // change event sets a bit again.
            mDirtyFlags = 0;
        }
    }
}
