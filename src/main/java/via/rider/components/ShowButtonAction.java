/*
 * Fades a view in from transparent over 150 ms; a null view or one already visible is left alone,
 * so repeated calls do not restart the fade.
 */
package via.rider.components;

import android.view.View;

import androidx.annotation.Nullable;

/**
 * Shows a button anchored to a bottom sheet, fading it in.
 */
public class ShowButtonAction {
    private static final long DURATION_MS = 150L;

    public void apply(@Nullable View view) {
        if (view == null || view.getVisibility() == View.VISIBLE) {
            return;
        }
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(DURATION_MS).start();
    }
}
