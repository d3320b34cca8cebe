/*
 * Unit conversions: dp to pixels by the display's density, and seconds to rounded minutes.
 */
package via.rider.infra.utils;

import android.content.Context;
import android.util.TypedValue;

public final class CalculationUtils {

    private CalculationUtils() {
    }

    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** Whole minutes, rounded to the nearest. */
    public static int secondsToMinutes(double seconds) {
        // Math.round rounds halves up: 90 s gives 2, 89 s gives 1, and -30 s gives 0.
        return (int) Math.round(seconds / 60d);
    }
}
