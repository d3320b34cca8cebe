/*
 * Holds static helpers only; the private constructor means the class is never instantiated. The
 * result is always a one-element immutable list, built from the view's measured size and its
 * position in its parent.
 */
package via.smvvm.dimensions;

import android.view.View;

import java.util.Collections;
import java.util.List;

public final class DimensionsUtils {

    private DimensionsUtils() {
    }

    /**
     * The room a view takes: at the bottom when its middle is in the lower half of its parent, else at
     * the top; its height as size (0 unless visible) and its width as offset.
     */
    public static List<DimensionSpec> getDimensions(View view) {
        View parent = view.getParent() instanceof View ? (View) view.getParent() : null;
        // Both halves use integer division. A view with top 700 and height 200 in a 1000-high
        // parent has its middle at 800, which is more than 500, so it gets BOTTOM. Without a View
        // parent it always gets TOP.
        boolean bottom = parent != null && view.getTop() + view.getHeight() / 2 > parent.getHeight() / 2;
        // INVISIBLE and GONE both give size 0, but the offset still uses the measured width.
        int size = view.getVisibility() == View.VISIBLE ? view.getMeasuredHeight() : 0;
        return Collections.singletonList(new DimensionSpec(view.getClass(),
                bottom ? DimensionType.BOTTOM : DimensionType.TOP, size, view.getMeasuredWidth()));
    }

    /** {@link #getDimensions} under the name some views call it by. */
    public static List<DimensionSpec> dimensionsOf(View view) {
        return getDimensions(view);
    }
}
