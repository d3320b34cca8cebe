/*
 * Finds the point-of-interest sheet's views by id and keeps its two variables, recording which of
 * them changed. setViewModel ORs in 0x1 and setPoiViewModel ORs in 0x2, each under the instance
 * lock and each followed by a rebind request. An emission from the LiveData in slot 0 also sets
 * 0x1, and executeBindings clears everything without touching a view.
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
 * Binding of layout poi_selection_layout. The views are only looked up here; the view that inflates the layout
 * fills them itself, so executeBindings sets nothing and only clears the flags. Bit i of
 * mDirtyFlags marks variable i as changed and bit 2 (0x4) marks a full rebind.
 */
public class PoiSelectionLayoutBinding extends PoiSelectionBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Each entry maps a view id to its index in the bindings array. Index 0 is the root, found
        // without an id, so the ids start at 1 and mapBindings is sized 7.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.poiSelectionMain, 1);
        sViewsWithIds.put(R.id.titleView, 2);
        sViewsWithIds.put(R.id.descriptionView, 3);
        sViewsWithIds.put(R.id.detailedIdentifierView, 4);
        sViewsWithIds.put(R.id.linkView, 5);
        sViewsWithIds.put(R.id.accessibilityButton, 6);
    }

    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    // runtime
    private long mDirtyFlags = -1L;

    public PoiSelectionLayoutBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private PoiSelectionLayoutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 1 is the number of observed LiveData fields.
        super(bindingComponent, root, 1
                , (android.view.View) bindings[1]
                , (android.widget.TextView) bindings[2]
                , (android.widget.TextView) bindings[3]
                , (android.widget.TextView) bindings[4]
                , (android.widget.TextView) bindings[5]
                , (android.view.View) bindings[6]
        );
        // The root LinearLayout is kept here because the parent has no field for it. Its tag is
        // cleared and this binding is stored on root before invalidateAll runs, so the first pass
        // sees every field assigned.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Example: after construction the flags go from -1 to 0x4. setViewModel then makes
            // them 0x5, and setPoiViewModel makes them 0x7, until executeBindings zeroes them.
            mDirtyFlags = 0x4L;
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
        // Id 20 goes to setViewModel and id 1 to setPoiViewModel. Any other id returns false, and
        // a value of the wrong type fails the cast.
        if (20 == variableId) {
            setViewModel((MutableLiveData<via.rider.viewmodel.AddressesViewModel>) variable);
        }
        else if (1 == variableId) {
            setPoiViewModel((via.rider.features.accessible_poi.viewmodel.StationAccessibilityViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable MutableLiveData<via.rider.viewmodel.AddressesViewModel> viewModel) {
        // Moves the slot-0 observer from the old LiveData to this one, or just removes it on null,
        // before the field changes.
        updateLiveDataRegistration(0, viewModel);
        this.mViewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(20);
        super.requestRebind();
    }

    @Override
    public void setPoiViewModel(@Nullable via.rider.features.accessible_poi.viewmodel.StationAccessibilityViewModel poiViewModel) {
        // No observer is registered here, so bit 0x2 is set only by calls to this setter.
        this.mPoiViewModel = poiViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only observed field, so any other slot id returns false.
        switch (localFieldId) {
            case 0:
                return onChangeViewModel((MutableLiveData<via.rider.viewmodel.AddressesViewModel>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeViewModel(MutableLiveData<via.rider.viewmodel.AddressesViewModel> viewModel, int fieldId) {
        // Only field id 0 sets 0x1 and returns true.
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
            // This reset is the whole pass, and hasPendingBindings turns false until the next
            // setter call or emission.
            mDirtyFlags = 0;
        }
    }
}
