package via.rider.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import via.rider.activities.multileg.MultiLegDetailsView;
import via.rider.viewmodel.ProposalViewModel;

/**
 * Binding parent of the multi-leg view (layout multi_leg_view): the details view and the proposal view model it
 * follows.
 */
public abstract class MultiLegDetailsBindingBase extends ViewDataBinding {
    @NonNull
    public final MultiLegDetailsView multiLegDetailsView;

    protected MultiLegDetailsBindingBase(Object bindingComponent, View root, int localFieldCount,
            MultiLegDetailsView multiLegDetailsView) {
        super(bindingComponent, root, localFieldCount);
        this.multiLegDetailsView = multiLegDetailsView;
    }

    public abstract void setViewModelLiveData(@Nullable MutableLiveData<ProposalViewModel> viewModelLiveData);
}
