/*
 * Declares the views and the view model slot of the e-mail verification warning; a concrete
 * subclass fills them from the inflated layout. The subclass constructor passes the looked-up
 * views up here. Its setViewModel stores the LiveData in mViewModel and registers to observe it,
 * and getViewModel only reads that field back.
 */
package via.rider.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import via.rider.viewmodel.AddressesViewModel;

/**
 * Binding parent of the e-mail verification warning (layout email_not_verified_component_layout): the card, its
 * container, the attention icon, the warning text and the refresh button; bound to the addresses view model.
 */
public abstract class EmailNotVerifiedComponentBinding extends ViewDataBinding {
    @NonNull
    public final View btnRefresh;
    @NonNull
    public final CardView card;
    @NonNull
    public final View container;
    @NonNull
    public final ImageView ivAttention;
    @NonNull
    public final TextView tvWarning;

    /**
     * Set by the subclass's setViewModel and read back by getViewModel; null until one is set.
     */
    @Bindable
    protected MutableLiveData<AddressesViewModel> mViewModel;

    protected EmailNotVerifiedComponentBinding(Object bindingComponent, View root, int localFieldCount, View btnRefresh,
            CardView card, View container, ImageView ivAttention, TextView tvWarning) {
        super(bindingComponent, root, localFieldCount);
        this.btnRefresh = btnRefresh;
        this.card = card;
        this.container = container;
        this.ivAttention = ivAttention;
        this.tvWarning = tvWarning;
    }

    public abstract void setViewModel(@Nullable MutableLiveData<AddressesViewModel> viewModel);

    @Nullable
    public MutableLiveData<AddressesViewModel> getViewModel() {
        return mViewModel;
    }
}
