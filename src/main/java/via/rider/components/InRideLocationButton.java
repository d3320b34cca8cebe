/*
 * Image button whose TalkBack description and icon follow the map focus it stands for. A new
 * instance starts as the current car location. setButtonType later swaps both the description and
 * the drawable to match the chosen type.
 */
package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import maacom.saptco.R;

import via.rider.infra.logging.ViaLogger;
import via.rider.model.InRideButtonType;

public class InRideLocationButton extends ImageView  {
    private static final ViaLogger logger = ViaLogger.getLogger(InRideLocationButton.class);

    private InRideButtonType buttonType;

    /**
     * Only the description is set here; the drawable is left to whatever the attributes supply
     * until setButtonType runs.
     */
    public InRideLocationButton(Context context, AttributeSet attrs) {
        super(context,attrs);
        buttonType = InRideButtonType.CURRENT_CAR_LOCATION;
        initContentDescription();
    }

    private void initContentDescription() {
        setContentDescription(getContext().getString(R.string.talkback_zoom_my_location));
    }

    public InRideButtonType getButtonType() {
        return buttonType;
    }

    public void setButtonType(@NonNull InRideButtonType type) {
        this.buttonType = type;
        // Types other than these two change only the stored type, leaving the description and icon
        // as they were.
        switch (type) {
            case CURRENT_CAR_LOCATION:
                setContentDescription(getContext().getString(R.string.talkback_zoom_my_location));
                setImageResource(R.drawable.bg_focus_map_btn_selector);
                break;
            case CAR_DROPOFF:
                setContentDescription(getContext().getString(R.string.talkback_zoom_van_route));
                setImageResource(R.drawable.ic_focus_map_walking_path_selector);
                break;
        }
    }
}
