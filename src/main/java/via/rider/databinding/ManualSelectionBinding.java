/*
 * Declares the eight looked-up views of the manual selection sheet and its LiveData view model
 * slot. A concrete subclass maps the views from the inflated layout, passes them to the
 * constructor and implements setViewModel. The views are final and set once here, so a rebind
 * never swaps them, and getViewModel only returns the LiveData last stored in mViewModel.
 */
package via.rider.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import via.rider.viewmodel.AddressesViewModel;

/**
 * Binding parent of the manual (terminal, gate) selection sheet (layout manual_selection_layout).
 */
public abstract class ManualSelectionBinding extends ViewDataBinding {
    @NonNull
    public final View manualSelectionMain;
    @NonNull
    public final View btnClose;
    @NonNull
    public final View btnGotIt;
    @NonNull
    public final TextView tvTitle;
    @NonNull
    public final TextView tvSelectionTitle;
    @NonNull
    public final TextView tvHeader;
    @NonNull
    public final TextView tvDescription;
    @NonNull
    public final RecyclerView rvManualSelections;

    @Bindable
    protected MutableLiveData<AddressesViewModel> mViewModel;

    /**
     * localFieldCount is the number of observed fields the subclass reserves; the concrete layout
     * binding passes 1 for its LiveData.
     */
    protected ManualSelectionBinding(Object bindingComponent, View root, int localFieldCount, View manualSelectionMain,
            View btnClose, View btnGotIt, TextView tvTitle, TextView tvSelectionTitle, TextView tvHeader,
            TextView tvDescription, RecyclerView rvManualSelections) {
        super(bindingComponent, root, localFieldCount);
        this.manualSelectionMain = manualSelectionMain;
        this.btnClose = btnClose;
        this.btnGotIt = btnGotIt;
        this.tvTitle = tvTitle;
        this.tvSelectionTitle = tvSelectionTitle;
        this.tvHeader = tvHeader;
        this.tvDescription = tvDescription;
        this.rvManualSelections = rvManualSelections;
    }

    public abstract void setViewModel(@Nullable MutableLiveData<AddressesViewModel> viewModel);

    @Nullable
    public MutableLiveData<AddressesViewModel> getViewModel() {
        return mViewModel;
    }
}
