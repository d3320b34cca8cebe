/*
 * Declares the parent of the ticket toggle binding. It keeps the mapped CompoundButton and the
 * MutableLiveData of IdleViewModel that the concrete binding sets, and getViewModel returns that
 * holder.
 */
package via.rider.databinding;

import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import via.rider.viewmodel.IdleViewModel;

/**
 * Binding parent of the ticket toggle button (layout ticket_button_new_layout): the toggle, bound to the idle view
 * model.
 */
public abstract class TicketButtonNewBinding extends ViewDataBinding {
    @NonNull
    public final CompoundButton toggleButton;

    @Bindable
    protected MutableLiveData<IdleViewModel> mViewModel;

    protected TicketButtonNewBinding(Object bindingComponent, View root, int localFieldCount, CompoundButton toggleButton) {
        super(bindingComponent, root, localFieldCount);
        this.toggleButton = toggleButton;
    }

    public abstract void setViewModel(@Nullable MutableLiveData<IdleViewModel> viewModel);

    @Nullable
    public MutableLiveData<IdleViewModel> getViewModel() {
        return mViewModel;
    }
}
