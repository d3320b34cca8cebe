/*
 * Lists the payment providers and converts them to and from their JSON strings. getValue and
 * toString both give the lower-case value, and forValue is the reader Jackson uses.
 */
package via.rider.frontend.entity.payment;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/** The payment provider that handles a payment method, sent and read as its lower-case value. */
public enum PaymentProviderType {
    BRAINTREE("braintree"),
    ADYEN("adyen"),
    CREDIT_GUARD("credit_guard"),
    OPAL_CONNECT("opal_connect"),
    GENERIC_WALLET("generic_wallet"),
    GENERIC_PAYMENT_PROVIDER("generic_payment_provider");

    private final String value;

    PaymentProviderType(String value) {
        this.value = value;
    }

    @JsonValue
    public String getValue() {
        return value;
    }

    /** Matches the value or the constant name ignoring case; unknown or null names give null. */
    @JsonCreator
    public static PaymentProviderType forValue(String value) {
        if (value == null) return null;
        for (PaymentProviderType type : values()) {
            // Tries the value first and then the constant name, so "credit_guard" and
            // "CREDIT_GUARD" both give CREDIT_GUARD. Unlike the payment method lookup, there is no
            // fallback when nothing matches.
            if (type.value.equalsIgnoreCase(value) || type.name().equalsIgnoreCase(value)) return type;
        }
        return null;
    }

    @Override
    public String toString() {
        // String concatenation therefore prints "adyen", not the constant name "ADYEN".
        return value;
    }
}
