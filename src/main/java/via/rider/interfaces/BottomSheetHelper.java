/*
 * Static helpers that mirror BottomSheetCallback methods. onStateChanged and onSlide have empty
 * bodies, and onSlideDefault only forwards to onSlide. Each close-state helper ends at
 * getStateToPerformCloseAction, which returns STATE_COLLAPSED. No method reads its callback
 * argument.
 */
package via.rider.interfaces;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Default implementations of the {@link BottomSheetCallback} methods.
 */
public final class BottomSheetHelper {
    public static void onStateChanged(BottomSheetCallback callback, View bottomSheet, int newState) {
    }

    public static void onSlide(BottomSheetCallback callback, View bottomSheet, float slideOffset) {
    }

    public static void onSlideDefault(BottomSheetCallback callback, View bottomSheet, float slideOffset) {
        onSlide(callback, bottomSheet, slideOffset);
    }

    /**
     * Returns STATE_COLLAPSED for any callback, even null, because the argument is never
     * dereferenced.
     */
    public static int getStateToPerformCloseAction(BottomSheetCallback callback) {
        return BottomSheetBehavior.STATE_COLLAPSED;
    }

    /** The default close state, for callbacks that keep the interface default. */
    public static int getDefaultStateToPerformCloseAction(BottomSheetCallback callback) {
        return getStateToPerformCloseAction(callback);
    }

    public static int closeActionDefault(BottomSheetCallback callback) {
        return getStateToPerformCloseAction(callback);
    }
}
