/*
 * Hides and shows the soft keyboard through InputMethodManager. A null context makes every method
 * do nothing. The forms that take only a context act only on an Activity, because they need its
 * focused view or its window.
 */
package via.rider.infra.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;

public final class KeyboardUtils {

    private KeyboardUtils() {
    }

    /** Hides the keyboard of the activity's focused view (or its window). */
    public static void hideKeyboard(@Nullable Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // With nothing focused, the decor view still supplies the window token that hiding
            // needs.
            View view = activity.getCurrentFocus() != null ? activity.getCurrentFocus() : activity.getWindow().getDecorView();
            hideKeyboard(context, view);
        }
    }

    public static void hideKeyboard(@Nullable Context context, @Nullable View view) {
        InputMethodManager manager = inputMethodManager(context);
        if (manager != null && view != null) {
            // Flag 0 hides the keyboard however it was shown, forced or not.
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Shows the keyboard for the activity's focused view. */
    public static void showKeyboard(@Nullable Context context) {
        InputMethodManager manager = inputMethodManager(context);
        if (manager != null && context instanceof Activity && ((Activity) context).getCurrentFocus() != null) {
            // SHOW_IMPLICIT lets the system ignore the request, and nothing happens when no view
            // has focus.
            manager.showSoftInput(((Activity) context).getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** Focuses the view and shows the keyboard for it even when not asked by the user. */
    public static void forceShowKeyboard(View view, @Nullable Context context) {
        InputMethodManager manager = inputMethodManager(context);
        if (manager != null) {
            // Focus comes first because the keyboard attaches to the focused view. A null context
            // skips both the focus and the keyboard.
            view.requestFocus();
            manager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        }
    }

    @Nullable
    private static InputMethodManager inputMethodManager(@Nullable Context context) {
        return context == null ? null : (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
