/*
 * Immutable holder for what a provider returned. It is built by Jackson or by hand and written
 * back under the same three keys.
 */
package via.rider.frontend.entity.payment;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/** What a provider hands the server to pay with: the payment string, and optional extra data and the app return URL. */
public class PaymentData implements Serializable {
    private final String paymentString;
    private final String additionalData;
    private final String returnUrl;

    /**
     * No argument is checked, so any of the three may be null.
     */
    @JsonCreator
    public PaymentData(@JsonProperty("payment_string") String paymentString,
                       @JsonProperty("additional_data") String additionalData,
                       @JsonProperty("return_url") String returnUrl) {
        this.paymentString = paymentString;
        this.additionalData = additionalData;
        this.returnUrl = returnUrl;
    }

    @JsonProperty("payment_string")
    public String getPaymentString() {
        return paymentString;
    }

    @JsonProperty("additional_data")
    public String getAdditionalData() {
        return additionalData;
    }

    /**
     * Written as return_url, the same key the constructor reads, so writing the object and reading
     * it again keeps the value.
     */
    @JsonProperty("return_url")
    public String getReference() {
        return returnUrl;
    }
}
