/*
 * Binds the passenger-change layout's eight views into PassengersBinding fields, with the
 * RelativeLayout in slot 0 as the root. It accepts one variable (id 2) and keeps one observable
 * local field (slot 0), whose whole-object changes set dirty bit 0x1. invalidateAll uses bit 0x2.
 * executeBindings only clears the flags, so neither setting the variable nor a change to the
 * observed field alters any view.
 */
package via.rider.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import maacom.saptco.R;

import via.rider.viewmodel.AddressesViewModel;

public class PlusOneChangeBinding extends PassengersBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Ids map to slots 1 to 7; slot 0 is the root and is not keyed by id.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.llChangePlusOneTypesCollapsedTop, 1);
        sViewsWithIds.put(R.id.flDraggingArrowButton, 2);
        sViewsWithIds.put(R.id.tvHeaderSubtitle, 3);
        sViewsWithIds.put(R.id.lavLottieLoadingProgress, 4);
        sViewsWithIds.put(R.id.svMain, 5);
        sViewsWithIds.put(R.id.llChangePassengersList, 6);
        sViewsWithIds.put(R.id.footer, 7);
    }

    public PlusOneChangeBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Eight slots cover indices 0 to 7; each cast in the private constructor must match the
        // view type at its slot.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private PlusOneChangeBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count of 1 sizes the observer table for slot 0, which is the only case
        // onFieldChange handles.
        super(bindingComponent, root, 1
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.FrameLayout) bindings[2]
            , (android.view.View) bindings[7]
            , (com.airbnb.lottie.LottieAnimationView) bindings[4]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.LinearLayout) bindings[1]
            , (androidx.core.widget.NestedScrollView) bindings[5]
            , (via.rider.components.SizeAdjustingTextView) bindings[3]
            );
        // rootLayout is inherited from PassengersBinding; clearing its tag removes the marker
        // mapBindings used to find it.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the invalidate-all bit, kept apart from 0x1, which is reserved for
                // changes to the observed field.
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
        // Only variable id 2 is recognised. Any other id returns false, so a caller can tell that
        // this binding does not own that variable.
        if (2 == variableId) {
            setPlusOneData((androidx.lifecycle.MutableLiveData<via.rider.viewmodel.AddressesViewModel>) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setPlusOneData(@Nullable androidx.lifecycle.MutableLiveData<via.rider.viewmodel.AddressesViewModel> PlusOneData) {
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only observed local field; any other slot returns false, which requests no
        // rebind.
        switch (localFieldId) {
            case 0 :
                return onPlusOneChanged((androidx.lifecycle.MutableLiveData<via.rider.viewmodel.AddressesViewModel>) object, fieldId);
        }
        return false;
    }
    private boolean onPlusOneChanged(MutableLiveData<AddressesViewModel> PlusOneData, int fieldId) {
        // fieldId 0 signals that the whole observed object changed. Other field ids are ignored
        // and return false, so no rebind is scheduled for them.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // With no expressions to evaluate, clearing the flags is the entire rebind.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
