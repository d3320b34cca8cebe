/*
 * Builds two text fields in a vertical layout, name above IBAN, each with a watcher that reports
 * isFilled after every edit. The getters normalize the input: they trim the name, and they strip
 * spaces from the IBAN and upper-case it. isFilled and getPaymentMethodInfo both read through
 * these getters, so validation and the submitted data see the same text.
 */
package via.rider.components.payment;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import java.util.Locale;

import via.rider.infra.interfaces.ActionCallback;
import via.rider.model.payments.PaymentClientData;

/**
 * The SEPA direct debit form: the account holder's name and the IBAN. Each edit tells the listener
 * whether both are filled and the IBAN is well formed (its check digits pass).
 */
public class BankInfoInputView extends LinearLayout {

    private final EditText nameInput;
    private final EditText ibanInput;
    @Nullable
    private ActionCallback<Boolean> bankInfoFilledListener;

    public BankInfoInputView(Context context) {
        this(context, null);
    }

    public BankInfoInputView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        nameInput = field(context, "Account holder");
        ibanInput = field(context, "IBAN");
    }

    private EditText field(Context context, String hint) {
        EditText input = new EditText(context);
        input.setHint(hint);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs for programmatic changes too; with no listener set, the event is dropped.
                if (bankInfoFilledListener != null) bankInfoFilledListener.call(isFilled());
            }
        });
        addView(input);
        return input;
    }

    /** Empties both fields. */
    public void initBankInput() {
        // Each setText fires the watcher, so a set listener hears false twice here.
        nameInput.setText("");
        ibanInput.setText("");
        nameInput.requestFocus();
    }

    public String getName() {
        return nameInput.getText().toString().trim();
    }

    /** The IBAN without spaces, in capitals. */
    public String getIban() {
        // Locale.ROOT keeps the casing independent of the device language; only plain spaces are
        // removed, so other whitespace fails the pattern check.
        return ibanInput.getText().toString().replace(" ", "").toUpperCase(Locale.ROOT);
    }

    public boolean isFilled() {
        return !getName().isEmpty() && isValidIban(getIban());
    }

    /** The bank details to send, as the provider's client data. */
    public PaymentClientData getPaymentMethodInfo() {
        return new PaymentClientData(getName(), getIban());
    }

    public void setBankInfoFilledListener(@Nullable ActionCallback<Boolean> listener) {
        this.bankInfoFilledListener = listener;
    }

    /** The ISO 13616 check: country letters and check digits moved to the end, the whole number mod 97 is 1. */
    static boolean isValidIban(String iban) {
        // Length and pattern are checked first, so the loop sees only capitals and digits;
        // lower-case typing passes because getIban has already upper-cased it.
        if (iban.length() < 15 || iban.length() > 34 || !iban.matches("[A-Z]{2}[0-9]{2}[A-Z0-9]+")) return false;
        String rearranged = iban.substring(4) + iban.substring(0, 4);
        int remainder = 0;
        for (char c : rearranged.toCharArray()) {
            int value = Character.isDigit(c) ? c - '0' : c - 'A' + 10;
            // A letter stands for two digits (A is 10, Z is 35), so the remainder shifts by 100
            // rather than 10; it stays below 97 between steps, so the int cannot overflow. E.g.
            // remainder 5, then 'A': 510 mod 97 = 25; then '7': 257 mod 97 = 63.
            remainder = (value > 9 ? remainder * 100 + value : remainder * 10 + value) % 97;
        }
        return remainder == 1;
    }
}
