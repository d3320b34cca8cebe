/*
 * Binds a trip support button rooted in a RelativeLayout, passing its icon, get-help text and
 * notification dot to the base class. It takes a MutableLiveData of TripSupportButtonViewModel
 * under variable id 9. It watches local field slot 0 for LiveData changes, which set bit 0x1, and
 * marks a full invalidation with 0x2. executeBindings pushes nothing to the views and only clears
 * the mask, which ends the pending state reported by hasPendingBindings.
 */
package via.rider.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import maacom.saptco.R;

import via.rider.components.CustomTextView;
import via.rider.viewmodel.TripSupportButtonViewModel;

public class TripSupportBinding extends TripSupportBindingBase {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // These numbers are array slots 1 to 3; slot 0 is taken by the root layout. The private
        // constructor reads the slots by the same numbers.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tvTripSupportGetHelpButton, 1);
        sViewsWithIds.put(R.id.tvTripSupportNotificationDot, 2);
        sViewsWithIds.put(R.id.ivTripSupportIcon, 3);
    }

    // views
    @NonNull
    private final RelativeLayout rootLayout;
    // runtime
    private long mDirtyFlags = -1L;

    public TripSupportBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 4 slots: the root plus the three views listed above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private TripSupportBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The base class receives the icon from slot 3, the help text from slot 1 and the
        // notification dot from slot 2. The 1 is the number of observed fields.
        super(bindingComponent, root, 1, (ImageView) bindings[3], (CustomTextView) bindings[1], (CustomTextView) bindings[2]);
        this.rootLayout = (RelativeLayout) bindings[0];
        // Only the root carries a mapping tag here, because the other three views were found by
        // id.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // A full invalidation uses 0x2 so that it never overlaps the LiveData bit 0x1.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // The mask starts at -1L, so this returns true immediately after construction, before
            // any bind runs.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Variable id 9 is the only one recognised. Any other id returns false with no effect.
        if (9 == variableId) {
            setViewModel((MutableLiveData<TripSupportButtonViewModel>) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setViewModel(@Nullable MutableLiveData<TripSupportButtonViewModel> ViewModel) {
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only observed field. Other slots return false and schedule no rebind.
        switch (localFieldId) {
            case 0:
                return onLiveDataChanged((MutableLiveData<TripSupportButtonViewModel>) object, fieldId);
        }
        return false;
    }

    private boolean onLiveDataChanged(MutableLiveData<TripSupportButtonViewModel> ViewModel, int fieldId) {
        switch (fieldId) {
            // Field id 0 is a whole-object change. It alone sets 0x1 and returns true, which
            // requests a rebind.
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
            // Zeroing the mask is all a bind does here, so hasPendingBindings turns false until
            // the next change.
            mDirtyFlags = 0;
        }
    }
}
