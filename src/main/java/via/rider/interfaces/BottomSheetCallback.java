/*
 * Bottom sheet state and slide callbacks, with an overridable close state.
 */
package via.rider.interfaces;

import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public interface BottomSheetCallback {
    void onStateChanged2(@NonNull View bottomSheet, int newState);
    void onSlide2(@NonNull View bottomSheet, float slideOffset);

    /**
     * Collapsed is the default close state; override this to close on another BottomSheetBehavior
     * state.
     */
    default int getStateToPerformCloseAction() {
        return BottomSheetBehavior.STATE_COLLAPSED;
    }
}
