/*
 * Holds the error view and hides it whenever the bottom sheet it listens to asks to close. The
 * sheet's state and slide callbacks are required by the interface but do nothing here.
 */
package via.rider.controllers;

import android.view.View;

import androidx.annotation.NonNull;

import via.rider.interfaces.CloseBottomSheetCallback;

/**
 * Holds the map screen's error layout, which the ride controllers show when a request fails. It
 * follows the in-ride sheet too: when the sheet is closed, the error shown over it goes with it.
 */
public class ErrorHandler implements CloseBottomSheetCallback {
    @NonNull
    private final View errorView;

    public ErrorHandler(@NonNull View errorView) {
        this.errorView = errorView;
    }

    @NonNull
    public View getErrorView() {
        return errorView;
    }

    @Override
    public void onCloseRequested() {
        // GONE, not INVISIBLE, so the hidden error view takes no layout space.
        errorView.setVisibility(View.GONE);
    }

    @Override
    public void onStateChanged2(@NonNull View bottomSheet, int newState) {
    }

    @Override
    public void onSlide2(@NonNull View bottomSheet, float slideOffset) {
    }
}
