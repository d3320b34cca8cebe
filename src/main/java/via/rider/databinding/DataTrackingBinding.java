/*
 * Binds a layout rooted in a LinearLayout that has no bound variables. The constructor maps the
 * layout's views into a six-slot array, passes the container, link text, save button and toolbar
 * shade to the base class, binds the included toolbar when it is present, and then marks
 * everything dirty. There is nothing to observe, so executeBindings only clears the dirty mask,
 * and hasPendingBindings reports true only between an invalidation and the next bind.
 */
package via.rider.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import maacom.saptco.R;

import via.rider.components.CustomTextView;

public class DataTrackingBinding extends DataTrackingBindingBase {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // The number stored with each id is that view's index in the array that mapBindings fills.
        // The private constructor reads indexes 2 to 5 by these same numbers, so the two must
        // change together.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar_shade, 2);
        sViewsWithIds.put(R.id.data_tracking_container, 3);
        sViewsWithIds.put(R.id.privacy_policy_link, 4);
        sViewsWithIds.put(R.id.save_data_tracking_settings, 5);
    }

    // views
    @NonNull
    private final LinearLayout rootLayout;
    // runtime
    private long mDirtyFlags = -1L;

    public DataTrackingBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The array has 6 slots: 0 is the root layout, 1 is the included toolbar, and 2 to 5 are
        // the views listed in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private DataTrackingBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (LinearLayout) bindings[3], (TextView) bindings[4], (CustomTextView) bindings[5], (View) bindings[2]);
        // Slot 1 is null when the inflated view has no included toolbar. When it is present, bind
        // throws unless both the toolbar button and the title are found. The returned
        // ToolbarBinding is not kept.
        if (bindings[1] != null) {
            ToolbarBinding.bind((View) bindings[1]);
        }
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x1 is the only bit this binding ever sets. The starting value of -1L also counts as
            // pending until the first bind.
            mDirtyFlags = 0x1L;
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
        // Nothing is stored, and every variable id returns true, including ids this layout does
        // not use.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // No view is updated here. Zeroing the mask is what makes hasPendingBindings return
            // false again.
            mDirtyFlags = 0;
        }
    }
}
