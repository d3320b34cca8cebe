package via.rider.frontend.entity.payment;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/** A kind of payment method, sent and received as its lower-case server name. */
public enum PaymentMethodType {
    CREDIT_CARD("credit_card"),
    GOOGLE_PAY("google_pay"),
    NRCC("nrcc"),
    PAYPAL("paypal"),
    SEPA("sepa"),
    VOUCHER("voucher");

    private final String value;

    PaymentMethodType(String value) {
        this.value = value;
    }

    @JsonValue
    public String getValue() {
        return value;
    }

    /** The type of a server name (or enum name), case-insensitive; null when unknown. */
    @JsonCreator
    @Nullable
    public static PaymentMethodType forValue(@Nullable String value) {
        if (value == null) return null;
        for (PaymentMethodType type : values()) {
            if (type.value.equalsIgnoreCase(value) || type.name().equalsIgnoreCase(value)) return type;
        }
        return null;
    }
}
