/*
 * Puts a drawable resource into an ImageView and, when it is a frame animation, starts the
 * animation after a delay.
 */
package via.rider.util;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

/** Runs frame animations (animation-list drawables) in image views. */
public final class DrawableAnimationUtils {

    private DrawableAnimationUtils() {
    }

    /**
     * Shows the animation drawable in the view and starts it after [delayMillis], once the view is attached; a
     * drawable that is no frame animation is only shown.
     */
    public static void startAnimation(ImageView view, @DrawableRes int animationRes, long delayMillis) {
        view.setImageResource(animationRes);
        // getDrawable returns the drawable that setImageResource just inflated, so the instanceof
        // check tests the resource itself.
        Drawable drawable = view.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            // The animation starts through the view's message queue, so start runs on the UI
            // thread after the delay. A delay of 0 still waits for the next pass of that queue.
            view.postDelayed(((AnimationDrawable) drawable)::start, delayMillis);
        }
    }
}
