/*
 * Builds a code field and a hidden purchase link in a vertical layout; setPaymentMethodInfo
 * decides whether the link shows and what hint the field has. The code watcher sends the trimmed
 * code to codeChangeListener after every edit. A tap on the link sends the method's purchase link,
 * not its shown text, to voucherLinkClickListener. Either listener may be null, and its events are
 * then dropped.
 */
package via.rider.components.payment;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import via.rider.frontend.entity.payment.PaymentMethodInfo;
import via.rider.infra.interfaces.ActionCallback;

/**
 * The voucher form: a code field, and a link where a voucher can be bought (the method's purchase
 * link, shown with its text). Each edit reports the code to the listener.
 */
public class VoucherInputView extends LinearLayout {

    private final EditText codeInput;
    private final TextView purchaseLink;
    @Nullable
    private PaymentMethodInfo paymentMethodInfo;
    @Nullable
    private ActionCallback<String> codeChangeListener;
    @Nullable
    private ActionCallback<String> voucherLinkClickListener;

    public VoucherInputView(Context context) {
        this(context, null);
    }

    public VoucherInputView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        codeInput = new EditText(context);
        codeInput.setHint("Voucher code");
        codeInput.setInputType(InputType.TYPE_CLASS_TEXT);
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Also fires for the setText in initVoucherInput, where the listener hears an
                // empty string.
                if (codeChangeListener != null) codeChangeListener.call(getVoucherCode());
            }
        });
        addView(codeInput);
        purchaseLink = new TextView(context);
        // Stays hidden until setPaymentMethodInfo finds a link.
        purchaseLink.setVisibility(GONE);
        purchaseLink.setOnClickListener(v -> {
            // Both must be present, otherwise the tap does nothing.
            if (voucherLinkClickListener != null && paymentMethodInfo != null) {
                voucherLinkClickListener.call(paymentMethodInfo.getPurchaseLink());
            }
        });
        addView(purchaseLink);
    }

    /** Shows this voucher method's purchase link, when it has one. */
    public void setPaymentMethodInfo(@Nullable PaymentMethodInfo info) {
        this.paymentMethodInfo = info;
        // TextUtils.isEmpty treats null and "" alike, so a missing link hides the row.
        boolean hasLink = info != null && !TextUtils.isEmpty(info.getPurchaseLink());
        purchaseLink.setVisibility(hasLink ? VISIBLE : GONE);
        if (hasLink) {
            // Shows the link text when there is one, otherwise the raw link itself.
            purchaseLink.setText(TextUtils.isEmpty(info.getPurchaseLinkText()) ? info.getPurchaseLink() : info.getPurchaseLinkText());
        }
        // The hint changes only when a placeholder is given; otherwise, including when info is
        // null, the earlier hint stays.
        if (info != null && !TextUtils.isEmpty(info.getPromoCodeFieldPlaceholder())) {
            codeInput.setHint(info.getPromoCodeFieldPlaceholder());
        }
    }

    @Nullable
    public PaymentMethodInfo getPaymentMethodInfo() {
        return paymentMethodInfo;
    }

    /** Empties the code field. */
    public void initVoucherInput() {
        codeInput.setText("");
        codeInput.requestFocus();
    }

    /** The code typed, trimmed. */
    public String getVoucherCode() {
        return codeInput.getText().toString().trim();
    }

    public void setCodeChangeListener(@Nullable ActionCallback<String> listener) {
        this.codeChangeListener = listener;
    }

    /**
     * Forwards to the code field, so the screen can act on its keyboard action key.
     */
    public void setOnEditorActionListener(@Nullable TextView.OnEditorActionListener listener) {
        codeInput.setOnEditorActionListener(listener);
    }

    public void setVoucherLinkClickListener(@Nullable ActionCallback<String> listener) {
        this.voucherLinkClickListener = listener;
    }
}
