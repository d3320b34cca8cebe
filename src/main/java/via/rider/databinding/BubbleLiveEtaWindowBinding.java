/*
 * Tracks only whether the layout needs a rebind. setViewModel stores the view model in the
 * inherited field and sets a dirty bit, and invalidateAll sets the full-rebind bit.
 * executeBindings clears every bit without touching a view. Variable id 20 is the one id routed to
 * setViewModel.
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
 * Binding of layout bubble_live_eta_window. The views are only looked up here; the view that inflates the layout
 * fills them itself, so executeBindings sets nothing and only clears the flags. Bit i of
 * mDirtyFlags marks variable i as changed and bit 1 (0x2) marks a full rebind.
 */
public class BubbleLiveEtaWindowBinding extends LiveEtaBubbleBinding {

    /**
     * Both are null because the layout has no included layouts and no extra views with ids, so
     * mapBindings returns only the root at index 0.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;
    // runtime
    private long mDirtyFlags = -1L;

    public BubbleLiveEtaWindowBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }

    private BubbleLiveEtaWindowBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 is the number of observed LiveData fields.
        super(bindingComponent, root, 0
        );
        // Index 0 is the root FrameLayout; its layout tag is cleared once the view has been found.
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Replaces the all-ones initial flags with 0x2 and schedules the first binding pass.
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
        // Any other id returns false, telling the caller that this binding has no such variable.
        if (20 == variableId) {
            setViewModel((via.rider.viewmodel.PublicTransportVehicleLiveRouteViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable via.rider.viewmodel.PublicTransportVehicleLiveRouteViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized (this) {
            // Only bit 0x1 is added; the 0x2 bit set by invalidateAll stays until executeBindings
            // clears all bits.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(20);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {

        }
        return false;
    }


    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Nothing is read here, so the view model set above never reaches a view; clearing the
            // flags makes hasPendingBindings false until the next change.
            mDirtyFlags = 0;
        }
    }
}
