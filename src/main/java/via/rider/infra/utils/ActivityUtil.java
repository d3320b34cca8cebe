/*
 * Main-thread and view helpers: delayed posting on the main looper, the status bar height read
 * from the system dimension, and a deferred action that widens a view's touch area through its
 * parent's TouchDelegate.
 */
package via.rider.infra.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.TouchDelegate;
import android.view.View;

import androidx.annotation.Nullable;

public final class ActivityUtil {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private ActivityUtil() {
    }

    public static void scheduleOnMainThread(Runnable runnable, long delayMillis) {
        // Returns at once. The runnable runs on the main thread after at least delayMillis, and a
        // delay of 0 still waits its turn in the queue.
        MAIN_HANDLER.postDelayed(runnable, delayMillis);
    }

    @SuppressLint({"DiscouragedApi", "InternalInsetResource"})
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // When the system dimension is missing, id is 0 and the height is 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * An action (to post once the view is laid out) that widens the view's touch area in its parent
     * by the given pixels, or with {@code enable} false gives the parent no touch delegate.
     * Null when the view has no parent view.
     */
    @Nullable
    public static Runnable getTouchDelegateAction(View view, boolean enable, int top, int bottom, int left, int right) {
        if (!(view.getParent() instanceof View)) {
            return null;
        }
        View parent = (View) view.getParent();
        return () -> {
            if (!enable) {
                parent.setTouchDelegate(null);
                return;
            }
            Rect area = new Rect();
            // getHitRect gives the rectangle in the parent's coordinates. Example: a hit rect of
            // (left 100, top 200, right 150, bottom 250) with 10 on each side becomes (90, 190,
            // 160, 260).
            view.getHitRect(area);
            area.top -= top;
            area.bottom += bottom;
            area.left -= left;
            area.right += right;
            // A parent holds one TouchDelegate, so this replaces any earlier one, and only one
            // child per parent can be widened this way.
            parent.setTouchDelegate(new TouchDelegate(area, view));
        };
    }
}
