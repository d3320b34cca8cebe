/*
 * Holds the timetable bottom sheet view and a bindable LiveData of idle view model for a concrete
 * binding. The sheet is exposed as a public final field, and setViewModel is left to the subclass.
 * getViewModel returns whatever the subclass stored, or null before any set.
 */
package via.rider.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import via.rider.components.GenericBottomSheetView;
import via.rider.viewmodel.IdleViewModel;

/**
 * Binding parent of the public transport timetable bottom sheet (layout public_transportation_timetable_bottom_layout).
 */
public abstract class PublicTransportTimetableBottomBinding extends ViewDataBinding {
    @NonNull
    public final GenericBottomSheetView bottomSheet;

    @Bindable
    protected MutableLiveData<IdleViewModel> mViewModel;

    protected PublicTransportTimetableBottomBinding(Object bindingComponent, View root, int localFieldCount,
            GenericBottomSheetView bottomSheet) {
        super(bindingComponent, root, localFieldCount);
        // Stored as given, so callers reach the sheet through this field without searching the
        // view tree.
        this.bottomSheet = bottomSheet;
    }

    public abstract void setViewModel(@Nullable MutableLiveData<IdleViewModel> viewModel);

    @Nullable
    public MutableLiveData<IdleViewModel> getViewModel() {
        return mViewModel;
    }
}
