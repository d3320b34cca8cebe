/*
 * Reformats the EditText after each edit through format, writing back only when the text differs,
 * with a flag guarding its own write.
 */
package via.rider.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Formats an Israeli mobile number as it is typed: "0541234567" shows as "054-123-4567" (and
 * "541234567", without the trunk 0, as "54-123-4567"). Only digits are kept.
 */
public class PhoneNumberInternationalWatcher implements TextWatcher {

    private static final int MAX_DIGITS = 10;

    private final EditText editText;
    private boolean selfChange;

    public PhoneNumberInternationalWatcher(EditText editText) {
        this.editText = editText;
    }

    static String format(CharSequence text) {
        // At most ten digits stay; a leading 0 makes the first group three digits, otherwise two.
        String digits = text.toString().replaceAll("[^0-9]", "");
        if (digits.length() > MAX_DIGITS) {
            digits = digits.substring(0, MAX_DIGITS);
        }
        int prefix = digits.startsWith("0") ? 3 : 2;
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            // Dashes go before the index that starts the second and the third group, so partial
            // input grows as "054-1", then "054-123-4".
            if (i == prefix || i == prefix + 3) {
                out.append('-');
            }
            out.append(digits.charAt(i));
        }
        return out.toString();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (selfChange) {
            return;
        }
        String formatted = format(s);
        if (!formatted.equals(s.toString())) {
            // Replacing the text calls afterTextChanged again, and the flag makes that nested call
            // return at once. The cursor then moves to the end.
            selfChange = true;
            s.replace(0, s.length(), formatted);
            selfChange = false;
            editText.setSelection(s.length());
        }
    }
}
