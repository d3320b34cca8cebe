/*
 * Runs format on the EditText's content after every edit and writes the grouped result back. The
 * exception is when the formatted text merely extends what is there, which lets the rider delete
 * separators.
 */
package via.rider.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Formats a US phone number as it is typed: "2125551234" shows as "(212) 555-1234". Only digits
 * are kept; the cursor goes to the end.
 */
public class PhoneNumberTextWatcher implements TextWatcher {

    private static final int MAX_DIGITS = 10;

    private final EditText editText;
    private boolean selfChange;

    public PhoneNumberTextWatcher(EditText editText) {
        this.editText = editText;
    }

    /** The digits in US grouping; more than ten digits are cut. */
    static String format(CharSequence text) {
        String digits = text.toString().replaceAll("[^0-9]", "");
        if (digits.length() > MAX_DIGITS) {
            digits = digits.substring(0, MAX_DIGITS);
        }
        StringBuilder out = new StringBuilder();
        int n = digits.length();
        if (n == 0) {
            return "";
        }
        if (n <= 3) {
            // Three digits already get the closing bracket and space: "212" gives "(212) ", while
            // "21" gives "(21".
            return n == 3 ? "(" + digits + ") " : "(" + digits;
        }
        out.append('(').append(digits, 0, 3).append(") ");
        if (n <= 6) {
            return out.append(digits.substring(3)).toString();
        }
        // Seven to ten digits: "2125551" gives "(212) 555-1".
        return out.append(digits, 3, 6).append('-').append(digits.substring(6)).toString();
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
        // Deleting the space or bracket after the area code must not be undone at once.
        if (formatted.startsWith(s.toString()) && formatted.length() > s.length()) {
            return;
        }
        if (!formatted.equals(s.toString())) {
            // The flag makes the afterTextChanged call caused by replace return at once.
            selfChange = true;
            s.replace(0, s.length(), formatted);
            selfChange = false;
            editText.setSelection(s.length());
        }
    }
}
