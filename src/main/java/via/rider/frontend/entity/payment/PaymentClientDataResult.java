/*
 * Carries the server's answer to a payment preparation request. Jackson fills the eleven final
 * fields through the annotated constructor, then sets skip3ds and payment_action through their
 * setters, and it drops unknown keys instead of failing the read. Every value stays as the server
 * sent it: nothing here parses the amount or checks the currency, so callers convert the text
 * themselves. A missing key leaves its field null, or false for skip3ds.
 */
package via.rider.frontend.entity.payment;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.Serializable;

import via.rider.infra.frontend.entity.InfraWebVerificationState;

/**
 * What the server hands a payment provider before a payment: the provider's client token and keys,
 * the amount (in cents, as text) and currency to verify, a nonce it already holds, and the web
 * verification step to open when the provider needs one.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PaymentClientDataResult implements Serializable {
    private final String clientToken;
    /**
     * A string, not a number, so no rounding happens on the way through; a caller that needs
     * arithmetic must parse it and handle null.
     */
    private final String amount;
    private final String currencyName;
    private final String nonce;
    private final String paymentType;
    private final String clientEncryptionKey;
    private final String apiUrl;
    private final String paymentSession;
    private final String terminalNumber;
    private final String providerLocale;
    /**
     * Read as a nested object; null when the response has no web_view_state.
     */
    private final InfraWebVerificationState webViewState;
    /**
     * Not a constructor argument: setSkip3ds sets it after construction, so an absent skip_3ds
     * leaves it false.
     */
    private boolean skip3ds;
    /**
     * Held as a raw JSON tree, so its shape is left to whoever reads it and any provider fields
     * pass through unchanged.
     */
    private JsonNode paymentAction;

    /**
     * Only stores the arguments, with no check and no default, so any of them may be null.
     */
    @JsonCreator
    public PaymentClientDataResult(@JsonProperty("client_token") String clientToken,
                                   @JsonProperty("amount") String amount,
                                   @JsonProperty("currency") String currencyName,
                                   @JsonProperty("nonce") String nonce,
                                   @JsonProperty("payment_type") String paymentType,
                                   @JsonProperty("client_encryption_key") String clientEncryptionKey,
                                   @JsonProperty("api_url") String apiUrl,
                                   @JsonProperty("payment_session") String paymentSession,
                                   @JsonProperty("terminal_number") String terminalNumber,
                                   @JsonProperty("provider_locale") String providerLocale,
                                   @JsonProperty("web_view_state") InfraWebVerificationState webViewState) {
        this.clientToken = clientToken;
        this.amount = amount;
        this.currencyName = currencyName;
        this.nonce = nonce;
        this.paymentType = paymentType;
        this.clientEncryptionKey = clientEncryptionKey;
        this.apiUrl = apiUrl;
        this.paymentSession = paymentSession;
        this.terminalNumber = terminalNumber;
        this.providerLocale = providerLocale;
        this.webViewState = webViewState;
    }

    @JsonProperty("client_token")
    public String getClientToken() { return clientToken; }

    @JsonProperty("amount")
    public String getAmount() { return amount; }

    @JsonProperty("currency")
    public String getCurrencyName() { return currencyName; }

    @JsonProperty("nonce")
    public String getNonce() { return nonce; }

    @JsonProperty("payment_type")
    public String getPaymentType() { return paymentType; }

    @JsonProperty("client_encryption_key")
    public String getClientEncryptionKey() { return clientEncryptionKey; }

    @JsonProperty("api_url")
    public String getApiUrl() { return apiUrl; }

    @JsonProperty("payment_session")
    public String getPaymentSession() { return paymentSession; }

    @JsonProperty("terminal_number")
    public String getTerminalNumber() { return terminalNumber; }

    @JsonProperty("provider_locale")
    public String getProviderLocale() { return providerLocale; }

    @JsonProperty("web_view_state")
    public InfraWebVerificationState getWebViewState() { return webViewState; }

    /** True when the server lets this payment skip the 3DS check. */
    @JsonProperty("skip_3ds")
    public boolean shouldSkip3ds() { return skip3ds; }

    /**
     * The getter carries the same key explicitly because its name, shouldSkip3ds, follows neither
     * the get nor the is pattern, and Jackson would not find it by name alone.
     */
    @JsonProperty("skip_3ds")
    public void setSkip3ds(boolean skip3ds) { this.skip3ds = skip3ds; }

    /** The provider's own description of the next step the rider must take (a challenge), as the server passed it on. */
    @JsonProperty("payment_action")
    public JsonNode getPaymentAction() { return paymentAction; }

    @JsonProperty("payment_action")
    public void setPaymentAction(JsonNode paymentAction) { this.paymentAction = paymentAction; }
}
