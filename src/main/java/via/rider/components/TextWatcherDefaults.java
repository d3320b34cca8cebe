/*
 * Static no-op versions of the three TextWatcher callbacks. The private constructor keeps the
 * class from being instantiated, and the watcher argument is passed in but never read.
 */
package via.rider.components;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * The default reactions of a {@link TextWatcher}, for watchers that delegate the callbacks they do
 * not handle: a text change needs nothing by default.
 */
public final class TextWatcherDefaults {
    private TextWatcherDefaults() {
    }

    public static void beforeTextChanged(TextWatcher watcher, CharSequence s, int start, int count, int after) {
    }

    public static void onTextChanged(TextWatcher watcher, CharSequence s, int start, int before, int count) {
    }

    public static void afterTextChanged(TextWatcher watcher, Editable editable) {
    }
}
