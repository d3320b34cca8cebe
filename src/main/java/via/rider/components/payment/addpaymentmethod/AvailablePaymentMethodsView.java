/*
 * Keeps three parallel pieces per method: its entry in methods, its row, and its form in forms
 * (null when it has none). All three are addressed by the index captured when the row was built.
 * createForm also keeps the last form of each kind in the typed fields, and a
 * BasePaymentMethodHandler per server type for generic methods with fields, which the screen
 * fetches through the getters. toggle is the single place that changes activeIndex and form
 * visibility, and it reports each change to the listener. The save button starts disabled; the
 * screen enables it and supplies a public onSaveBilling(View) on the context.
 */
package via.rider.components.payment.addpaymentmethod;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import via.rider.components.payment.BankInfoInputView;
import via.rider.components.payment.BasePaymentMethodHandler;
import via.rider.components.payment.PaymentMethodInfoUpdater;
import via.rider.components.payment.VoucherInputView;
import via.rider.components.payment.creditcard.CreditCardInputView;
import via.rider.frontend.entity.payment.PaymentMethodInfo;
import via.rider.frontend.entity.payment.PaymentProviderType;

/**
 * The payment methods the rider may add, one row each. Tapping a row opens it (and closes the one
 * open before), showing its form: the card form, the voucher form, the bank form, or nothing for
 * methods without fields. The listener hears each open and close. The save button at the bottom
 * calls the screen's onSaveBilling(View), as a layout's onClick would.
 */
public class AvailablePaymentMethodsView extends LinearLayout {

    private final LinearLayout rows;
    private final Button saveButton;
    private final List<PaymentMethodInfo> methods = new ArrayList<>();
    private final List<View> forms = new ArrayList<>();
    private final Map<String, BasePaymentMethodHandler> genericHandlers = new HashMap<>();
    @Nullable
    private CreditCardInputView creditCardView;
    @Nullable
    private VoucherInputView voucherView;
    @Nullable
    private BankInfoInputView bankInfoInputView;
    @Nullable
    private PaymentMethodInfoUpdater walletInputView;
    private int activeIndex = -1;

    public AvailablePaymentMethodsView(Context context) {
        this(context, null);
    }

    public AvailablePaymentMethodsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        rows = new LinearLayout(context);
        rows.setOrientation(VERTICAL);
        addView(rows);
        saveButton = new Button(context);
        saveButton.setText(android.R.string.ok);
        saveButton.setEnabled(false);
        saveButton.setOnClickListener(this::callSaveBilling);
        addView(saveButton);
    }

    /**
     * Shows these methods; the listener hears openings and closings. A single method is opened at
     * once. [riderName] is the holder name for forms that ask for one.
     */
    public void setPaymentMethods(@Nullable List<PaymentMethodInfo> paymentMethods, @Nullable PaymentMethodSelectionListener listener,
                                  @Nullable String riderName) {
        // Every call starts afresh: rows, lists, handlers and form references from a previous call
        // are dropped, and nothing is open.
        rows.removeAllViews();
        methods.clear();
        forms.clear();
        genericHandlers.clear();
        creditCardView = null;
        voucherView = null;
        bankInfoInputView = null;
        walletInputView = null;
        activeIndex = -1;
        if (paymentMethods == null) return;
        for (PaymentMethodInfo info : paymentMethods) {
            // Skipped entries take no index; createForm switches on the type, and a switch on a
            // null enum throws NullPointerException.
            if (info == null || info.getPaymentMethodType() == null) continue;
            // This is the method's index in methods and forms alike; e.g. [card, null, voucher]
            // gives card 0 and voucher 1, with forms [card form, voucher form].
            final int index = methods.size();
            methods.add(info);
            TextView row = new TextView(getContext());
            // Falls back to the type's server name when the method has no name.
            row.setText(TextUtils.isEmpty(info.getName()) ? info.getPaymentMethodType().getServerName() : info.getName());
            row.setOnClickListener(v -> toggle(index, listener));
            rows.addView(row);
            View form = createForm(info, riderName);
            // Added even when null, which keeps forms aligned with methods for setFormVisible.
            forms.add(form);
            if (form != null) {
                form.setVisibility(GONE);
                rows.addView(form);
            }
        }
        // A lone method opens at once, so its form shows and the listener hears it as active.
        if (methods.size() == 1) toggle(0, listener);
    }

    @Nullable
    private View createForm(PaymentMethodInfo info, @Nullable String riderName) {
        switch (info.getPaymentMethodType()) {
            case CREDIT_CARD:
                // With two card methods this field keeps the later view; the voucher and bank
                // fields behave the same.
                creditCardView = new CreditCardInputView(getContext());
                return creditCardView;
            case VOUCHER:
                voucherView = new VoucherInputView(getContext());
                voucherView.setPaymentMethodInfo(info);
                return voucherView;
            case SEPA:
                bankInfoInputView = new BankInfoInputView(getContext());
                return bankInfoInputView;
            case WALLET:
                if (info.getPaymentProviderType() == PaymentProviderType.GENERIC_WALLET) {
                    // A generic wallet gets an updater but no visible form, so opening it only
                    // informs the listener.
                    walletInputView = new PaymentMethodInfoUpdater(getContext(), info);
                    return null;
                }
                // other wallets are generic methods
            case GENERIC_PAYMENT_METHOD:
                // Only methods that ask for fields get a handler; the map is keyed by server type,
                // so a later method with the same type replaces the earlier one.
                if (info.getDynamicFields() != null && !info.getDynamicFields().isEmpty()) {
                    genericHandlers.put(info.getServerPaymentMethodType(), new BasePaymentMethodHandler(getContext(), info));
                }
                return null;
            default:
                return null;
        }
    }

    private void toggle(int index, @Nullable PaymentMethodSelectionListener listener) {
        // Closing always comes first; e.g. with 0 open, a tap on 1 reports (0, false) then (1,
        // true), and a second tap on 1 reports only (1, false) and leaves nothing open.
        int previous = activeIndex;
        if (previous >= 0) {
            setFormVisible(previous, false);
            activeIndex = -1;
            if (listener != null) listener.onPaymentMethodSelected(methods.get(previous), false);
        }
        if (previous != index) {
            activeIndex = index;
            setFormVisible(index, true);
            if (listener != null) listener.onPaymentMethodSelected(methods.get(index), true);
        }
    }

    private void setFormVisible(int index, boolean visible) {
        View form = forms.get(index);
        if (form != null) form.setVisibility(visible ? VISIBLE : GONE);
    }

    private void callSaveBilling(View v) {
        try {
            // getMethod finds only public methods and looks on the context's own class, so the
            // context must be the screen itself, not a wrapper around it.
            Method onSave = getContext().getClass().getMethod("onSaveBilling", View.class);
            onSave.invoke(getContext(), v);
        } catch (ReflectiveOperationException e) {
            // InvocationTargetException is a ReflectiveOperationException too, so an exception
            // thrown inside onSaveBilling also ends up here, wrapped with this message.
            throw new IllegalStateException("the screen has no onSaveBilling(View)", e);
        }
    }

    @Nullable
    public CreditCardInputView getCreditCardView() {
        return creditCardView;
    }

    @Nullable
    public VoucherInputView getVoucherView() {
        return voucherView;
    }

    @Nullable
    public BankInfoInputView getBankInfoInputView() {
        return bankInfoInputView;
    }

    @Nullable
    public PaymentMethodInfoUpdater getWalletInputView() {
        return walletInputView;
    }

    /** The handler of the generic method the server knows by this type, if it asks for fields. */
    @Nullable
    public BasePaymentMethodHandler getGenericPaymentMethodHandler(@Nullable String serverPaymentMethodType) {
        // A type with no handler gives null, and that includes generic methods without fields.
        return genericHandlers.get(serverPaymentMethodType);
    }

    public void setSaveButtonEnabled(boolean enabled) {
        saveButton.setEnabled(enabled);
    }

    public boolean isSaveButtonEnabled() {
        return saveButton.isEnabled();
    }

    public void setSaveButtonClickable(boolean clickable) {
        // Only the clickable flag changes; the enabled state and its look stay as they are.
        saveButton.setClickable(clickable);
    }

    public void setSaveButtonContentDescription(@StringRes int description) {
        // Takes a string resource id and resolves it here.
        saveButton.setContentDescription(getContext().getString(description));
    }
}
