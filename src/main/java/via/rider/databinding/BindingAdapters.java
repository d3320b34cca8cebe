/*
 * Maps custom layout attributes onto plain view calls, each receiving the view and the attribute's
 * new value whenever the bound expression changes. Most adapters treat a missing value (0, null or
 * empty) as clear or leave alone. The visibility adapter keeps at most one fade running per view.
 */
package via.rider.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.databinding.BindingAdapter;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import via.rider.model.SerializableSuggestion;
import via.rider.statemachine.AnimatedVisibility;

import via.rider.util.TypefaceUtils;

/**
 * The app's static binding adapters, which the binding classes call for the layout attributes
 * that the views do not handle themselves.
 */
public class BindingAdapters {

    /** app:imageResource: a drawable resource id; 0 clears the image. */
    @BindingAdapter("imageResource")
    public static void setImageResource(ImageView view, @DrawableRes int resId) {
        // 0 is never a valid resource id, so it is taken to mean no image instead of being passed
        // to setImageResource.
        if (resId == 0) {
            view.setImageDrawable(null);
        } else {
            view.setImageResource(resId);
        }
    }

    /** app:textAttribute: the typeface name (as "sans-serif-medium"); null or empty keeps the current one. */
    @BindingAdapter("textAttribute")
    public static void setTextAttribute(TextView view, String typefaceName) {
        if (typefaceName != null && !typefaceName.isEmpty()) {
            view.setTypeface(TypefaceUtils.getTypefaceByName(view.getContext(), typefaceName));
        }
    }

    /** app:hint: the input's hint text. */
    @BindingAdapter("hint")
    public static void setHint(EditText view, String hint) {
        view.setHint(hint);
    }

    /** app:focused: true asks for the focus, false gives it up. */
    @BindingAdapter("focused")
    public static void setFocused(EditText view, boolean focused) {
        if (focused) {
            view.requestFocus();
        } else if (view.hasFocus()) {
            view.clearFocus();
        }
    }

    /** app:suggestions: the list's adapter reads the suggestions from the view model; a new list redraws it. */
    @BindingAdapter("suggestions")
    public static void setSuggestions(RecyclerView view, List<SerializableSuggestion> suggestions) {
        // The suggestions argument itself is not read; the call only triggers a full redraw, and
        // with no adapter nothing happens.
        if (view.getAdapter() != null) {
            view.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * app:animatedVisibility: VISIBLE and GONE are set at once; the animated ones fade the view
     * in or out and leave it visible, invisible or gone.
     */
    @BindingAdapter("animatedVisibility")
    public void setAnimatedVisibility(View view, AnimatedVisibility visibility) {
        if (visibility == null) {
            return;
        }
        // Cancelling first also drops a pending withEndAction, which ViewPropertyAnimator runs
        // only when a fade ends normally, so an old fade-out cannot hide a view that was just
        // shown.
        view.animate().cancel();
        switch (visibility) {
            case VISIBLE:
                // Alpha is reset because an earlier fade-out leaves it at 0; without this reset a
                // VISIBLE view could stay transparent.
                view.setAlpha(1f);
                view.setVisibility(View.VISIBLE);
                break;
            case GONE:
                view.setVisibility(View.GONE);
                break;
            case ANIMATE_VISIBLE:
                // Only a hidden view starts from alpha 0; a view that is already visible fades up
                // from its current alpha, for example from 0.4 to 1, without a flash.
                if (view.getVisibility() != View.VISIBLE) {
                    view.setAlpha(0f);
                    view.setVisibility(View.VISIBLE);
                }
                view.animate().alpha(1f);
                break;
            case ANIMATE_INVISIBLE:
            case ANIMATE_GONE:
                // ANIMATE_GONE ends at GONE and ANIMATE_INVISIBLE at INVISIBLE; both leave alpha
                // at 0.
                final int hidden = visibility == AnimatedVisibility.ANIMATE_GONE ? View.GONE : View.INVISIBLE;
                view.animate().alpha(0f).withEndAction(() -> view.setVisibility(hidden));
                break;
        }
    }
}
