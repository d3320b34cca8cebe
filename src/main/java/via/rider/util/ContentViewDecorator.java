/*
 * Sets each screen's layout direction on its window's decor view, which the views below inherit,
 * according to a boolean resource.
 */
package via.rider.util;

import android.app.Activity;
import android.view.View;

import maacom.saptco.R;

/**
 * Applied to each screen's content once it is set: the layout follows the locale's direction
 * only when the app supports right-to-left ({@code bool_rtl_enabled}); else it stays left-to-right.
 */
public final class ContentViewDecorator {

    private ContentViewDecorator() {
    }

    public static void decorate(Activity activity) {
        // A null activity or a missing window leaves the layout untouched.
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        boolean rtlEnabled = activity.getResources().getBoolean(R.bool.bool_rtl_enabled);
        // LOCALE follows the language, so an Arabic locale, for example, lays out right to left.
        // With the resource false, the screen stays left to right in every language.
        activity.getWindow().getDecorView().setLayoutDirection(rtlEnabled ? View.LAYOUT_DIRECTION_LOCALE : View.LAYOUT_DIRECTION_LTR);
    }
}
