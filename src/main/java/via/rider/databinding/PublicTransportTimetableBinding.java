/*
 * Binds a public transport timetable layout to a StationAccessibilityViewModel that is set
 * directly rather than through a LiveData holder. The view model exposes three LiveData<Integer>
 * values: link visibility, status icon and status visibility. They are observed as local ids 0, 1
 * and 2, with dirty bits 0x1, 0x2 and 0x4; setViewModel sets 0x8 and invalidateAll sets 0x10.
 * executeBindings uses these bits to refresh only the views whose source changed, while a new view
 * model or a full invalidation refreshes all three. An included empty-state layout is bound once,
 * at construction.
 */
package via.rider.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

import maacom.saptco.R;

import via.rider.features.accessible_poi.viewmodel.StationAccessibilityViewModel;

public class PublicTransportTimetableBinding extends PublicTransportModalBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // These eleven ids fill slots 5 through 15 of the 16-slot bindings array the constructor
        // reads.
        sViewsWithIds.put(R.id.toolbar_public_transport_timetable, 5);
        sViewsWithIds.put(R.id.tvStationLabel, 6);
        sViewsWithIds.put(R.id.tvStation, 7);
        sViewsWithIds.put(R.id.llMultilineSelectorViews, 8);
        sViewsWithIds.put(R.id.msvTime, 9);
        sViewsWithIds.put(R.id.tv_instructions, 10);
        sViewsWithIds.put(R.id.lavPublicTransportLines, 11);
        sViewsWithIds.put(R.id.rvPublicTransportLines, 12);
        sViewsWithIds.put(R.id.btnManualSelect, 13);
        sViewsWithIds.put(R.id.upperShadow, 14);
        sViewsWithIds.put(R.id.tvBtnManualSelect, 15);
    }

    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.FrameLayout mboundView3;

    public PublicTransportTimetableBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }

    private PublicTransportTimetableBinding(
            androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Three observed fields, one for each LiveData the view model exposes.
        super(bindingComponent, root, 3
                , (android.widget.ImageView) bindings[2]
                , (android.widget.ImageView) bindings[1]
                , (android.widget.RelativeLayout) bindings[13]
                , (com.airbnb.lottie.LottieAnimationView) bindings[11]
                , (android.widget.LinearLayout) bindings[8]
                , (via.rider.components.pubtrans.MultilineSelectorView) bindings[9]
                , (via.rider.components.pubtrans.recycler.PublicTransportLineSelectionRecyclerView) bindings[12]
                , (androidx.appcompat.widget.Toolbar) bindings[5]
                , (via.rider.components.CustomButton) bindings[15]
                , (android.widget.TextView) bindings[10]
                , (via.rider.components.CustomTextView) bindings[7]
                , (via.rider.components.CustomTextView) bindings[6]
                , (android.view.View) bindings[14]
        );
        this.linkView.setTag(null);
        this.statusIconView.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView3 = (android.widget.FrameLayout) bindings[3];
        this.mboundView3.setTag(null);
        // Slot 4 holds the included empty-state layout. It is bound only when present, and the
        // resulting binding is not stored.
        if (bindings[4] != null) {
            EmptyStateBinding.bind((View) bindings[4]);
        }
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 is the invalidate-all bit. Each mask in executeBindings (0x19, 0x1a, 0x1c)
                // includes it, so all three views refresh.
                mDirtyFlags = 0x10L;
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
        // Only variable id 1 reaches setViewModel; other ids return false.
        if (1 == variableId) {
            setViewModel((via.rider.features.accessible_poi.viewmodel.StationAccessibilityViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable via.rider.features.accessible_poi.viewmodel.StationAccessibilityViewModel ViewModel) {
        // No observer is registered here; the view model's three LiveData fields are registered in
        // executeBindings when the rebind runs.
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x8 is part of all three masks, so a new view model refreshes every view.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelLinkVisibility((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
            case 1 :
                return onChangeViewModelStatusIcon((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
            case 2 :
                return onChangeViewModelStatusVisibility((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeViewModelLinkVisibility(androidx.lifecycle.LiveData<java.lang.Integer> viewModelLinkVisibility, int fieldId) {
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
    private boolean onChangeViewModelStatusIcon(androidx.lifecycle.LiveData<java.lang.Integer> viewModelStatusIcon, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeViewModelStatusVisibility(androidx.lifecycle.LiveData<java.lang.Integer> viewModelStatusVisibility, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        StationAccessibilityViewModel viewModel = mViewModel;
        int viewModelLinkVisibilityInt = 0;
        int viewModelStatusIconInt = 0;
        int viewModelStatusVisibilityInt = 0;

        // 0x1f is the union of all five bits, and the inner checks narrow it per view. For
        // example, a status-icon change sets 0x2: 0x2 & 0x1a is nonzero, but 0x2 & 0x19 and 0x2 &
        // 0x1c are zero. So only the icon is re-read and re-applied.
        if ((dirtyFlags & 0x1fL) != 0) {
            if ((dirtyFlags & 0x19L) != 0) {
                LiveData<Integer> viewModelLinkVisibility = null;
                if (viewModel != null) {
                    viewModelLinkVisibility = viewModel.getLinkVisibility();
                }
                // Re-registering on each pass moves the observer to the current view model's
                // LiveData; a null from a missing view model drops it.
                updateLiveDataRegistration(0, viewModelLinkVisibility);
                // safeUnbox turns a null Integer into 0, so a missing view model or an unset
                // LiveData value yields 0.
                viewModelLinkVisibilityInt = androidx.databinding.ViewDataBinding.safeUnbox(viewModelLinkVisibility != null ? viewModelLinkVisibility.getValue() : null);
            }
            if ((dirtyFlags & 0x1aL) != 0) {
                LiveData<Integer> viewModelStatusIcon = null;
                if (viewModel != null) {
                    viewModelStatusIcon = viewModel.getStatusIcon();
                }
                updateLiveDataRegistration(1, viewModelStatusIcon);
                viewModelStatusIconInt = androidx.databinding.ViewDataBinding.safeUnbox(viewModelStatusIcon != null ? viewModelStatusIcon.getValue() : null);
            }
            if ((dirtyFlags & 0x1cL) != 0) {
                LiveData<Integer> viewModelStatusVisibility = null;
                if (viewModel != null) {
                    viewModelStatusVisibility = viewModel.getStatusVisibility();
                }
                updateLiveDataRegistration(2, viewModelStatusVisibility);
                viewModelStatusVisibilityInt = androidx.databinding.ViewDataBinding.safeUnbox(viewModelStatusVisibility != null ? viewModelStatusVisibility.getValue() : null);
            }
        }
        // Each write uses the same mask that guarded the read, so a view is only updated with a
        // value fetched in this pass.
        if ((dirtyFlags & 0x19L) != 0) {
            this.linkView.setVisibility(viewModelLinkVisibilityInt);
        }
        if ((dirtyFlags & 0x1aL) != 0) {
            BindingAdapters.setImageResource(this.statusIconView, viewModelStatusIconInt);
        }
        if ((dirtyFlags & 0x1cL) != 0) {
            // The status icon view takes its image and its visibility from two separate LiveData,
            // and each one is refreshed on its own bit.
            this.statusIconView.setVisibility(viewModelStatusVisibilityInt);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
