/*
 * Infers the soft keyboard's state from layout. keyboardHeight compares the root view's height
 * with the bottom of the window's visible frame, and register runs that check on every global
 * layout and passes only changes to the listener. The Activity overloads and their aliases all end
 * in register on the decor view, and runWhenKeyboardHidden wraps a listener so it fires once, on
 * the first close.
 */
package via.rider.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard opens or closes: the window's visible frame shrinks by more than a
 * share of the root view's height. Listeners hear each change until they answer true.
 */
public final class KeyboardVisibilityMonitor {

    /** Share of the root view's height the keyboard must cover to count as open. */
    private static final float KEYBOARD_MIN_SHARE = 0.15f;

    public interface KeyboardVisibilityListener {
        /**
         * @param isVisible      whether the keyboard is now open
         * @param keyboardHeight the height it covers in pixels (0 when closed)
         * @return true to stop listening
         */
        boolean onVisibilityChanged(boolean isVisible, int keyboardHeight);
    }

    private KeyboardVisibilityMonitor() {
    }

    /** Pixels of the root view hidden by the keyboard, 0 when it is closed. */
    private static int keyboardHeight(View view) {
        View root = view.getRootView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int rootHeight = root.getHeight();
        // Example: a root 2000 px high with a visible bottom at 1200 leaves 800 covered, above the
        // 300 px threshold, so the result is 800. A bottom at 1900 leaves 100, which stays under
        // the threshold and gives 0.
        int covered = rootHeight - visible.bottom;
        // A root not yet laid out has height 0 and counts as closed.
        return rootHeight > 0 && covered > rootHeight * KEYBOARD_MIN_SHARE ? covered : 0;
    }

    public static boolean isKeyboardVisible(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return false;
        }
        return keyboardHeight(activity.getWindow().getDecorView()) > 0;
    }

    public static boolean isKeyboardOpen(Activity activity) {
        return isKeyboardVisible(activity);
    }

    /** Listens on the view's window while the view is attached. */
    public static void register(View view, KeyboardVisibilityListener listener) {
        if (view == null || listener == null) {
            return;
        }
        ViewTreeObserver observer = view.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Seeded at registration, so the state at that moment is never reported; only later
            // changes are.
            private boolean lastVisible = keyboardHeight(view) > 0;

            @Override
            public void onGlobalLayout() {
                int height = keyboardHeight(view);
                boolean visible = height > 0;
                // Layout passes run far more often than the keyboard moves, so repeated states are
                // dropped here.
                if (visible == lastVisible) {
                    return;
                }
                lastVisible = visible;
                if (listener.onVisibilityChanged(visible, height)) {
                    // The observer is fetched again because the one captured at registration may
                    // no longer be alive, and removing a listener from a dead observer throws.
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    public static void register(Activity activity, KeyboardVisibilityListener listener) {
        if (activity != null && activity.getWindow() != null) {
            register(activity.getWindow().getDecorView(), listener);
        }
    }

    public static void registerForActivity(Activity activity, KeyboardVisibilityListener listener) {
        register(activity, listener);
    }

    public static void startMonitoring(Activity activity, KeyboardVisibilityListener listener) {
        register(activity, listener);
    }

    /** Calls the listener (with false, 0) once the keyboard is closed: at once if it already is. */
    public static void runWhenKeyboardHidden(Activity activity, KeyboardVisibilityListener listener) {
        // A null activity, or one without a window, counts as closed, so the listener runs at
        // once.
        if (!isKeyboardVisible(activity)) {
            listener.onVisibilityChanged(false, 0);
            return;
        }
        register(activity, (visible, height) -> {
            // Returning false keeps the wrapper registered while the keyboard stays open.
            if (visible) {
                return false;
            }
            listener.onVisibilityChanged(false, 0);
            return true;
        });
    }
}
