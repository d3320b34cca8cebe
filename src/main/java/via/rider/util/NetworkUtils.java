/*
 * Sets view visibility either at once or by a 200 ms alpha fade. The fading methods cancel any
 * running fade first and fall back to the instant setters when the system animator scale is 0.
 */
package via.rider.util;

import android.content.Context;
import android.provider.Settings;
import android.view.View;

/**
 * Shows and hides views, with a fade when the system's animations are on.
 */
public final class NetworkUtils {

    private static final long FADE_MILLIS = 200L;

    private NetworkUtils() {
    }

    public static void showView(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void hideView(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /** False when the rider turned animations off (animator duration scale 0). */
    public static boolean isAnimationEnabled(Context context) {
        if (context == null) {
            return true;
        }
        float scale = Settings.Global.getFloat(context.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1f);
        return scale != 0f;
    }

    public static void showAnimated(View view) {
        if (view == null) {
            return;
        }
        // Cancelling drops a running fade-out together with its end action, so that action cannot
        // set the view GONE after it was shown.
        view.animate().cancel();
        if (!isAnimationEnabled(view.getContext())) {
            view.setAlpha(1f);
            showView(view);
            return;
        }
        // A view still visible mid-fade-out keeps its current alpha and fades up from there.
        if (view.getVisibility() != View.VISIBLE) {
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
        }
        view.animate().alpha(1f).setDuration(FADE_MILLIS).start();
    }

    public static void hideAnimated(View view) {
        if (view == null) {
            return;
        }
        view.animate().cancel();
        if (!isAnimationEnabled(view.getContext()) || view.getVisibility() != View.VISIBLE) {
            hideView(view);
            return;
        }
        view.animate().alpha(0f).setDuration(FADE_MILLIS).withEndAction(() -> {
            // Alpha goes back to 1 after hiding, so a later plain showView makes the view opaque.
            view.setVisibility(View.GONE);
            view.setAlpha(1f);
        }).start();
    }
}
