/*
 * Connects an inflated suggestion row to the views its parent class exposes, without any variables
 * or observed data. The constructor maps the root and four tagged views into five slots and hands
 * them to the parent in the order it expects. It then tags the root and calls invalidateAll, and
 * executeBindings later only clears the flag.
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

import maacom.saptco.R;

import via.rider.components.CustomTextView;

/**
 * Binding of layout_suggestions_item_new: a static row with no variables; its only dirty bit, 0x1,
 * is the full rebind. The root is the row's rootLayout.
 */
public class LayoutSuggestionsItemNewBinding extends SuggestionsItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Slot 0 is the root RelativeLayout, so the icon, arrow icon, title and subtitle take
        // slots 1 to 4, and mapBindings is asked for 5 slots.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.icon, 1);
        sViewsWithIds.put(R.id.arrowIcon, 2);
        sViewsWithIds.put(R.id.titleText, 3);
        sViewsWithIds.put(R.id.subtitleText, 4);
    }

    /**
     * Starts with all bits set and is narrowed to 0x1 by the constructor's invalidateAll.
     */
    private long mDirtyFlags = -1L;

    public LayoutSuggestionsItemNewBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private LayoutSuggestionsItemNewBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Reorders the slots for the parent: title text (3), icon (1), subtitle text (4), arrow
        // icon (2), then the root (0). The local field count is 0 because nothing is observed.
        super(bindingComponent, root, 0, (CustomTextView) bindings[3], (ImageView) bindings[1],
                (CustomTextView) bindings[4], (ImageView) bindings[2], (RelativeLayout) bindings[0]);
        // rootLayout belongs to the parent and is set from slot 0 by the super call above, so it
        // is non-null here.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
