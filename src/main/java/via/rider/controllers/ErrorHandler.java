package via.rider.controllers;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * Holds the map screen's error layout, which the ride controllers show when a request fails.
 */
public class ErrorHandler {
    @NonNull
    private final View errorView;

    public ErrorHandler(@NonNull View errorView) {
        this.errorView = errorView;
    }

    @NonNull
    public View getErrorView() {
        return errorView;
    }
}
