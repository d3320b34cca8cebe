/*
 * Describes a stored payment method the server returned. Jackson fills every final field through
 * the annotated constructor and skips unknown keys, and the object is read-only afterwards. Two
 * values are derived on each call instead of stored: the provider enum comes from the raw provider
 * text, and the default flag comes from the card part. Both derived values are kept out of JSON,
 * so writing the object back sends only the raw fields.
 */
package via.rider.frontend.entity.payment;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.entity.creditcard.ViewableCardDetails;

/**
 * A payment method the rider holds: its id and type, the card part the rider may see (for cards),
 * the account email (for wallets), its icon, the provider that handles it, and whether paying with
 * it needs a web authentication or a payment session before the charge.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PaymentMethodDetails implements Serializable {
    /**
     * Boxed, so an absent id stays null instead of becoming 0.
     */
    private final Long id;
    private final PaymentMethodType paymentMethod;
    private final ViewableCardDetails viewableCardDetails;
    private final String email;
    private final String smallIconUrl;
    /**
     * The provider name exactly as received under payment_provider; the enum getter is built from
     * it.
     */
    private final String serverPaymentProviderType;
    /**
     * Primitive, so an absent key reads as false, meaning no web authentication and no session
     * step.
     */
    private final boolean transactionWebViewAuth;
    private final boolean createPaymentSessionBeforeCharge;

    /**
     * Stores the arguments as they are. A method without a card simply has null
     * viewableCardDetails, which isDefault treats as not default.
     */
    @JsonCreator
    public PaymentMethodDetails(@JsonProperty("id") Long id,
                                @JsonProperty("payment_method") PaymentMethodType paymentMethod,
                                @JsonProperty("viewable_card_details") ViewableCardDetails viewableCardDetails,
                                @JsonProperty("email") String email,
                                @JsonProperty("small_icon_url") String smallIconUrl,
                                @JsonProperty("payment_provider") String serverPaymentProviderType,
                                @JsonProperty("transaction_web_view_auth") boolean transactionWebViewAuth,
                                @JsonProperty("create_payment_session_before_charge") boolean createPaymentSessionBeforeCharge) {
        this.id = id;
        this.paymentMethod = paymentMethod;
        this.viewableCardDetails = viewableCardDetails;
        this.email = email;
        this.smallIconUrl = smallIconUrl;
        this.serverPaymentProviderType = serverPaymentProviderType;
        this.transactionWebViewAuth = transactionWebViewAuth;
        this.createPaymentSessionBeforeCharge = createPaymentSessionBeforeCharge;
    }

    @JsonProperty("id")
    public Long getId() { return id; }

    @JsonProperty("payment_method")
    public PaymentMethodType getPaymentMethod() { return paymentMethod; }

    @JsonProperty("viewable_card_details")
    public ViewableCardDetails getViewableCardDetails() { return viewableCardDetails; }

    @JsonProperty("email")
    public String getEmail() { return email; }

    @JsonProperty("small_icon_url")
    public String getSmallIconUrl() { return smallIconUrl; }

    @JsonProperty("payment_provider")
    public String getServerPaymentProviderType() { return serverPaymentProviderType; }

    /**
     * Converted anew on every call through PaymentProviderType.forValue, so it always follows the
     * stored text. The result for an unknown or null name is whatever forValue returns.
     */
    @JsonIgnore
    public PaymentProviderType getPaymentProviderType() { return PaymentProviderType.forValue(serverPaymentProviderType); }

    /** A card is the default when its card part says so; other methods are never marked. */
    @JsonIgnore
    public boolean isDefault() { return viewableCardDetails != null && viewableCardDetails.isDefault(); }

    @JsonProperty("transaction_web_view_auth")
    public boolean isTransactionWebViewAuth() { return transactionWebViewAuth; }

    @JsonProperty("create_payment_session_before_charge")
    public boolean isCreatePaymentSessionBeforeCharge() { return createPaymentSessionBeforeCharge; }
}
