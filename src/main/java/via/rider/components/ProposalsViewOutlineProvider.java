/*
 * Gives a view a rounded-rectangle outline whose radius is read from resources on each getOutline
 * call; the RoundedArea passed in picks which corners show round.
 */
package via.rider.components;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.annotation.NonNull;

import maacom.saptco.R;

/**
 * Rounds the corners of a proposal drawer panel on one side only: the outline runs one radius past
 * the other side, so those corners fall outside the view and stay square.
 */
public class ProposalsViewOutlineProvider extends ViewOutlineProvider {

    public enum RoundedArea {
        TOP,
        BOTTOM,
        ALL
    }

    private final RoundedArea roundedArea;

    public ProposalsViewOutlineProvider(@NonNull RoundedArea roundedArea) {
        this.roundedArea = roundedArea;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        int radius = view.getResources().getDimensionPixelOffset(R.dimen.view_default_radius);
        int top = roundedArea == RoundedArea.BOTTOM ? -radius : 0;
        int bottom = roundedArea == RoundedArea.TOP ? view.getHeight() + radius : view.getHeight();
        // Example: with radius 16 and height 200, TOP gives 0..216, BOTTOM gives -16..200 and ALL
        // gives 0..200, so only ALL rounds all four visible corners.
        outline.setRoundRect(0, top, view.getWidth(), bottom, radius);
    }
}
