/*
 * Holds the passenger-types sheet's views as public final fields, plus one bindable LiveData of
 * addresses view model. The concrete subclass finds the views and passes them up through the
 * constructor. Callers can supply the data either through setPlusOneData or through setViewModel,
 * which stores the field itself and then delegates.
 */
package via.rider.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import com.airbnb.lottie.LottieAnimationView;

import via.rider.components.SizeAdjustingTextView;
import via.rider.viewmodel.AddressesViewModel;

/**
 * Binding parent of the passenger-types sheet (layout change_plus_one_types_layout).
 */
public abstract class PassengersBinding extends ViewDataBinding {
    @NonNull
    public final RelativeLayout rootLayout;
    @NonNull
    public final FrameLayout flDraggingArrowButton;
    @NonNull
    public final View footer;
    @NonNull
    public final LottieAnimationView lavLottieLoadingProgress;
    @NonNull
    public final LinearLayout llChangePassengersList;
    @NonNull
    public final LinearLayout llChangePlusOneTypesCollapsedTop;
    @NonNull
    public final NestedScrollView svMain;
    @NonNull
    public final SizeAdjustingTextView tvHeaderSubtitle;

    /**
     * Returned as-is by getPlusOneData, and null until a setter writes it.
     */
    @Bindable
    protected MutableLiveData<AddressesViewModel> mPlusOneData;

    protected PassengersBinding(Object bindingComponent, View root, int localFieldCount, RelativeLayout rootLayout,
            FrameLayout flDraggingArrowButton, View footer, LottieAnimationView lavLottieLoadingProgress,
            LinearLayout llChangePassengersList, LinearLayout llChangePlusOneTypesCollapsedTop, NestedScrollView svMain,
            SizeAdjustingTextView tvHeaderSubtitle) {
        // localFieldCount sizes the base class's table of observed fields, so it must cover every
        // slot the subclass registers. The views are stored as given, with no checks.
        super(bindingComponent, root, localFieldCount);
        this.rootLayout = rootLayout;
        this.flDraggingArrowButton = flDraggingArrowButton;
        this.footer = footer;
        this.lavLottieLoadingProgress = lavLottieLoadingProgress;
        this.llChangePassengersList = llChangePassengersList;
        this.llChangePlusOneTypesCollapsedTop = llChangePlusOneTypesCollapsedTop;
        this.svMain = svMain;
        this.tvHeaderSubtitle = tvHeaderSubtitle;
    }

    /**
     * Left to the concrete subclass. setViewModel calls it only after the field has already been
     * written.
     */
    public abstract void setPlusOneData(@Nullable MutableLiveData<AddressesViewModel> plusOneData);

    @Nullable
    public MutableLiveData<AddressesViewModel> getPlusOneData() {
        return mPlusOneData;
    }

    /** The view model the view binds; it is the layout's plus-one data variable. */
    public void setViewModel(@Nullable MutableLiveData<AddressesViewModel> viewModel) {
        // The field is written before delegating, so getPlusOneData returns the new value even if
        // the subclass setter does not store it. Null clears it.
        mPlusOneData = viewModel;
        setPlusOneData(viewModel);
    }
}
