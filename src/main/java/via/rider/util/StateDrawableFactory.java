package via.rider.util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Factory to create a StateListDrawable with enabled and disabled drawables.
 */
public class StateDrawableFactory {

    /**
     * Order matters because a StateListDrawable uses the first matching state set. The empty set
     * goes last as a fallback and would shadow the disabled entry if placed earlier.
     */
    public static StateListDrawable create(Drawable enabled, Drawable disabled) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, enabled);
        // only for explicitly disabled state.
        stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, disabled);
        // default state.
        stateListDrawable.addState(new int[]{}, enabled);
        return stateListDrawable;
    }
}
