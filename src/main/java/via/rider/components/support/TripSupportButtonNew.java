/*
 * A bare FrameLayout with two jobs. It holds the live data of the trip support view model for
 * whoever observes it; setViewModel swaps in the binding's live data, and the getter exposes it
 * read-only. setBottomMargin moves the button up by the height of the sheet below it and turns
 * clicks on or off.
 */
package via.rider.components.support;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import via.rider.viewmodel.TripSupportButtonViewModel;

/**
 * The map screen's trip support button: follows the trip support view model given by its binding.
 */
public class TripSupportButtonNew extends FrameLayout {

    /**
     * Starts as its own empty live data, so the getter never returns null even before a binding
     * sets one.
     */
    private MutableLiveData<TripSupportButtonViewModel> viewModelLiveData = new MutableLiveData<>();

    public TripSupportButtonNew(@NonNull Context context) {
        this(context, null);
    }

    public TripSupportButtonNew(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TripSupportButtonNew(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setViewModel(MutableLiveData<TripSupportButtonViewModel> viewModelLiveData) {
        // A null argument keeps the current live data, which keeps the getter non-null.
        if (viewModelLiveData != null) {
            this.viewModelLiveData = viewModelLiveData;
        }
    }

    public LiveData<TripSupportButtonViewModel> getViewModelLiveData() {
        return viewModelLiveData;
    }

    /**
     * Keeps the button above the sheet at the bottom of the map: the sheet's height becomes the
     * button's bottom margin; with disableClick the button takes no clicks while it sits there.
     */
    public void setBottomMargin(int bottomMargin, boolean disableClick) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // Only margin-aware layout params can carry a bottom margin; with other params the margin
        // step is skipped. The equality check skips the layout pass when the margin is already
        // right.
        if (params instanceof ViewGroup.MarginLayoutParams
                && ((ViewGroup.MarginLayoutParams) params).bottomMargin != bottomMargin) {
            ((ViewGroup.MarginLayoutParams) params).bottomMargin = bottomMargin;
            // Setting the params again makes the parent lay the button out with its new margin.
            setLayoutParams(params);
        }
        // Runs on every call, so disableClick false makes the button clickable again even when the
        // margin is unchanged.
        setClickable(!disableClick);
    }
}
