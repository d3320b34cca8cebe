/*
 * Builds four text fields and a scan button in a vertical layout. Each field is wired to
 * notifyChanged, which builds a fresh CreditCardDetails2 from all fields and hands it to the
 * listener. CreditCardDetails2's own rules decide validity; this view only decides when
 * onCardInvalid is sent. initCardInput and setScannedCardResults write the fields in code, and the
 * screen supplies the commuter-benefit prefixes that are checked against the typed digits.
 */
package via.rider.components.payment.creditcard;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import io.card.payment.CreditCard;
import via.rider.account.model.CardExpiryDate;

/**
 * The card form: number, expiry ("MM/YY"), CVV and billing zip fields and a scan button. Each edit
 * reports the typed card to the listener, and tells it when a full-length card is not valid.
 */
public class CreditCardInputView extends LinearLayout {

    /** Hears each change of the typed card. */
    public interface CardFilledListener {
        void onCardChanged(CreditCardDetails2 creditCard);

        void onCardInvalid();
    }

    private final EditText numberInput;
    private final EditText expiryInput;
    private final EditText cvvInput;
    private final EditText zipInput;
    private final Button scanButton;
    @Nullable
    private CardFilledListener cardFilledListener;
    /**
     * Starts empty, so isCommuterBenefitCard is false until setCommuterBenefitBins is called.
     */
    private List<String> commuterBenefitBins = new ArrayList<>();

    public CreditCardInputView(Context context) {
        this(context, null);
    }

    public CreditCardInputView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Creation order is the on-screen order, and the scan button is added last.
        numberInput = field(context, "Card number", InputType.TYPE_CLASS_NUMBER);
        expiryInput = field(context, "MM/YY", InputType.TYPE_CLASS_DATETIME);
        cvvInput = field(context, "CVV", InputType.TYPE_CLASS_NUMBER);
        zipInput = field(context, "Billing zip", InputType.TYPE_CLASS_TEXT);
        scanButton = new Button(context);
        scanButton.setText("Scan card");
        addView(scanButton);
    }

    private EditText field(Context context, String hint, int inputType) {
        EditText input = new EditText(context);
        input.setHint(hint);
        input.setInputType(inputType);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                notifyChanged();
            }
        });
        addView(input);
        return input;
    }

    private void notifyChanged() {
        // Without a listener no card is built, and the edit is ignored.
        if (cardFilledListener == null) return;
        CreditCardDetails2 card = getCreditCard();
        cardFilledListener.onCardChanged(card);
        // Full length means 16 digits or more, and isValid also checks expiry and CVV, so a
        // 16-digit number with the CVV still empty reports invalid on every edit; a 15-digit
        // number never does.
        if (card.getCardNumber().getNumber().length() >= 16 && !card.isValid()) {
            cardFilledListener.onCardInvalid();
        }
    }

    /** Empties the form for a new card. */
    public void initCardInput() {
        // The listener is detached while the four fields are cleared, so their watchers send
        // nothing, and it is restored before focusing.
        CardFilledListener listener = cardFilledListener;
        cardFilledListener = null;
        numberInput.setText("");
        expiryInput.setText("");
        cvvInput.setText("");
        zipInput.setText("");
        cardFilledListener = listener;
        numberInput.requestFocus();
    }

    /** The card as typed now. */
    public CreditCardDetails2 getCreditCard() {
        // An empty zip becomes null, so hasZipCode is false for it.
        String zip = zipInput.getText().toString().trim();
        // The number goes in raw, since CardNumber strips non-digits; every call builds a new
        // object.
        return new CreditCardDetails2(numberInput.getText().toString(),
                CardExpiryDate.parse(expiryInput.getText().toString()),
                cvvInput.getText().toString().trim(), zip.isEmpty() ? null : zip);
    }

    /** True when the typed number starts with one of the commuter-benefit card prefixes. */
    public boolean isCommuterBenefitCard() {
        String digits = getCreditCard().getCardNumber().getNumber();
        for (String bin : commuterBenefitBins) {
            // Empty prefixes are skipped because every string starts with ""; e.g. prefix "6011"
            // matches a typed "6011 0009 ..." once the spaces are stripped.
            if (!bin.isEmpty() && digits.startsWith(bin)) return true;
        }
        return false;
    }

    public void setCardFilledListener(@Nullable CardFilledListener listener) {
        this.cardFilledListener = listener;
    }

    public void setCommuterBenefitBins(@Nullable List<String> bins) {
        // The list is copied, so the caller's later changes have no effect here; null means no
        // prefixes.
        this.commuterBenefitBins = bins != null ? new ArrayList<>(bins) : new ArrayList<>();
    }

    public void setOnEditListenerToCvv(@Nullable TextView.OnEditorActionListener listener) {
        // Gives the screen the CVV field's keyboard action, such as the done key.
        cvvInput.setOnEditorActionListener(listener);
    }

    public void setScanCardClickListener(@Nullable View.OnClickListener listener) {
        scanButton.setOnClickListener(listener);
    }

    /** Fills the form from a scanned card: its number, and its expiry when the scan read one. */
    public void setScannedCardResults(@Nullable CreditCard scanned) {
        if (scanned == null) return;
        // The listener stays attached here, so each field written fires notifyChanged.
        numberInput.setText(scanned.cardNumber);
        if (scanned.isExpiryValid()) {
            // Month and year take two digits each, with the year cut to its last two; e.g. month 3
            // of 2027 gives "03/27".
            expiryInput.setText(String.format(java.util.Locale.ROOT, "%02d/%02d", scanned.expiryMonth, scanned.expiryYear % 100));
        }
        if (scanned.cvv != null) cvvInput.setText(scanned.cvv);
        if (scanned.postalCode != null) zipInput.setText(scanned.postalCode);
    }
}
