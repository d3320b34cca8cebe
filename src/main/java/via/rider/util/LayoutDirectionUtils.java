package via.rider.util;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import maacom.saptco.R;

/**
 * Helpers that pick a value by layout direction.
 */
public class LayoutDirectionUtils {

    /**
     * Returns the RTL value when RTL is enabled and the layout direction is right-to-left, else the LTR value.
     */
    public static <Type> Type chooseByLayoutDirection(Context context, LayoutDirectionChoice<Type> choice) {
        Resources resources = context.getApplicationContext().getResources();
        int layoutDirection = resources.getConfiguration().getLayoutDirection();
        boolean isRTLEnabled = resources.getBoolean(R.bool.bool_rtl_enabled);

        // The RTL value needs both the resource flag and an RTL configuration; with the flag off,
        // RTL locales still get the LTR value.
        if (isRTLEnabled && layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            return choice.rtlValue();
        } else {
            return choice.ltrValue();
        }
    }

    public interface LayoutDirectionChoice<Type> {

        Type rtlValue();

        Type ltrValue();
    }

}
