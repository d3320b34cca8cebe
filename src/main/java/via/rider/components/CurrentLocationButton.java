/*
 * A clickable image button with three roles. Its icon and accessibility text follow a
 * CenteringButtonType, its activated state marks the rider's location as off screen, and it holds
 * the idle map view model's LiveData for callers to read. setBottomMargin moves the button by
 * changing its layout margin.
 */
package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import maacom.saptco.R;
import via.rider.model.CenteringButtonType;
import via.rider.viewmodel.IdleMapViewModel;

/**
 * The map's centering button: its icon tells what a press centres on (the rider's location, the
 * vehicle or the route), and it looks activated while the rider's location is off screen.
 */
public class CurrentLocationButton extends AppCompatImageView {
    @NonNull
    private CenteringButtonType buttonType = CenteringButtonType.LOCATION;
    /**
     * Starts as an empty LiveData and is only ever replaced by a non-null one, so
     * getViewModelLiveData never returns null.
     */
    private MutableLiveData<IdleMapViewModel> viewModelLiveData = new MutableLiveData<>();

    public CurrentLocationButton(@NonNull Context context) {
        this(context, null);
    }

    public CurrentLocationButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CurrentLocationButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        setFocusable(true);
        // Sets the first icon and description; the field's initial value alone would leave the
        // image empty.
        setButtonType(CenteringButtonType.LOCATION);
    }

    /** The idle map view model the map screen's binding gives the button. */
    public void setViewModel(MutableLiveData<IdleMapViewModel> viewModelLiveData) {
        // A null argument is ignored, and the previous LiveData stays.
        if (viewModelLiveData != null) {
            this.viewModelLiveData = viewModelLiveData;
        }
    }

    public LiveData<IdleMapViewModel> getViewModelLiveData() {
        return viewModelLiveData;
    }

    @NonNull
    public CenteringButtonType getButtonType() {
        return buttonType;
    }

    public void setButtonType(@NonNull CenteringButtonType type) {
        buttonType = type;
        switch (type) {
            case CAR:
                setImageResource(R.drawable.ic_centering_car);
                setContentDescription(getContext().getString(R.string.centering_button_car));
                break;
            case ROUTE:
                setImageResource(R.drawable.ic_centering_route);
                setContentDescription(getContext().getString(R.string.centering_button_route));
                break;
            case LOCATION:
            // Any other value falls back to the location icon and text.
            default:
                setImageResource(R.drawable.ic_centering_location);
                setContentDescription(getContext().getString(R.string.centering_button_location));
                break;
        }
    }

    /** The rider's location is outside the visible map. */
    public void showLocationOffscreen() {
        // The activated state is all that isLocationOffscreen reads, and a drawable that reacts to
        // state_activated changes its look with it.
        setActivated(true);
    }

    public void resetLocationState() {
        setActivated(false);
    }

    public boolean isLocationOffscreen() {
        return isActivated();
    }

    /**
     * Keeps the button above the sheet at the bottom of the map: the sheet's height becomes the
     * button's bottom margin; with disableClick the button takes no clicks while it sits there.
     */
    public void setBottomMargin(int bottomMargin, boolean disableClick) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // Layout params without margins are left alone, and an unchanged margin skips
        // setLayoutParams and the layout pass it asks for; bottomMargin is in pixels.
        if (params instanceof ViewGroup.MarginLayoutParams
                && ((ViewGroup.MarginLayoutParams) params).bottomMargin != bottomMargin) {
            ((ViewGroup.MarginLayoutParams) params).bottomMargin = bottomMargin;
            setLayoutParams(params);
        }
        // Clickability is set on every call, even when the margin did not change.
        setClickable(!disableClick);
    }
}
