/*
 * Builds the request body for adding a payment method. Callers pick the short constructor for a
 * nonce-only method or the full one, and Jackson writes the object out through the annotated
 * getters. Because of NON_NULL, any null field is dropped from the body instead of being sent as
 * null. Only dynamicFields can change after construction, through setDymanicFields.
 */
package via.rider.frontend.entity.payment;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Map;

import via.rider.frontend.entity.creditcard.CreditCardDetails;

/**
 * A payment method as sent to the server to add it: its type and provider, and either the card,
 * the provider's nonce, the payment data (a voucher code, a wallet id) or the visible data.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PaymentMethodForInit implements Serializable {
    private final PaymentMethodType paymentMethod;
    private final String paymentProvider;
    private final CreditCardDetails creditCardDetails;
    /**
     * Boxed so it can be left null and then omitted entirely, instead of forcing a false into the
     * request.
     */
    private final Boolean isDefault;
    private final Long preselectedIndex;
    private final String paymentNonce;
    private final String paymentData;
    private final String visibleData;
    /**
     * These two are primitives and can never be null, so NON_NULL never drops them; they are
     * always written, as false when not set.
     */
    private final boolean fallbackProvider;
    private final boolean genericNativePaymentMethod;
    private Map<String, String> dynamicFields;

    /** A method known only by its type and the provider's nonce. */
    public PaymentMethodForInit(PaymentMethodType paymentMethod, String paymentNonce) {
        // Every other field is null or false. The body then has just payment_method, payment_nonce
        // and the two flags as false; a null nonce drops that key too.
        this(paymentMethod, null, null, null, null, paymentNonce, null, null, false, false, null);
    }

    /**
     * Stores each argument unchanged; which of card, nonce, payment data and visible data are
     * filled is up to the caller.
     */
    public PaymentMethodForInit(PaymentMethodType paymentMethod, String paymentProvider, CreditCardDetails creditCardDetails,
                                Boolean isDefault, Long preselectedIndex, String paymentNonce, String paymentData,
                                String visibleData, boolean fallbackProvider, boolean genericNativePaymentMethod,
                                Map<String, String> dynamicFields) {
        this.paymentMethod = paymentMethod;
        this.paymentProvider = paymentProvider;
        this.creditCardDetails = creditCardDetails;
        this.isDefault = isDefault;
        this.preselectedIndex = preselectedIndex;
        this.paymentNonce = paymentNonce;
        this.paymentData = paymentData;
        this.visibleData = visibleData;
        this.fallbackProvider = fallbackProvider;
        this.genericNativePaymentMethod = genericNativePaymentMethod;
        this.dynamicFields = dynamicFields;
    }

    @JsonProperty("payment_method")
    public PaymentMethodType getPaymentMethod() { return paymentMethod; }

    @JsonProperty("payment_provider")
    public String getPaymentProvider() { return paymentProvider; }

    @JsonProperty("credit_card_details")
    public CreditCardDetails getCreditCardDetails() { return creditCardDetails; }

    @JsonProperty("is_default")
    public Boolean getIsDefault() { return isDefault; }

    @JsonProperty("preselected_index")
    public Long getPreselectedIndex() { return preselectedIndex; }

    @JsonProperty("payment_nonce")
    public String getPaymentNonce() { return paymentNonce; }

    @JsonProperty("payment_data")
    public String getPaymentData() { return paymentData; }

    /** A voucher's code travels as its payment data. */
    public String getVoucherCode() { return paymentData; }

    @JsonProperty("visible_data")
    public String getVisibleData() { return visibleData; }

    @JsonProperty("is_fallback_provider")
    public boolean isFallbackProvider() { return fallbackProvider; }

    @JsonProperty("is_generic_native_payment_method")
    public boolean isGenericNativePaymentMethod() { return genericNativePaymentMethod; }

    @JsonProperty("dynamic_fields")
    public Map<String, String> getDymanicFields() { return dynamicFields; }

    /**
     * Replaces the map reference itself; passing null removes dynamic_fields from the body.
     */
    public void setDymanicFields(Map<String, String> dynamicFields) { this.dynamicFields = dynamicFields; }
}
