/*
 * Leaves beforeTextChanged and onTextChanged empty; afterTextChanged gets no body here, so every
 * subclass still has to implement it.
 */
package via.rider.components;

import android.text.TextWatcher;

/**
 * A text watcher whose users override only the callbacks they need.
 */
public abstract class SimpleTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
