/*
 * Stops any running property animation on the view and then sets it GONE, so it takes no space in
 * the layout; a null view is ignored.
 */
package via.rider.components;

import android.view.View;

import androidx.annotation.Nullable;

/**
 * Hides a button anchored to a bottom sheet.
 */
public class HideButtonAction {
    public void apply(@Nullable View view) {
        if (view == null) {
            return;
        }
        view.animate().cancel();
        view.setVisibility(View.GONE);
    }
}
