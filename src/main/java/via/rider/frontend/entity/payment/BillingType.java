/*
 * Serialized by its lowercase value, and forValue is Jackson's reader for it.
 */
package via.rider.frontend.entity.payment;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/** How a new account is billed: NONE means no payment method is asked for at sign-up. */
public enum BillingType {
    NONE("none"),
    CREDIT_CARD("credit_card"),
    VOUCHER("voucher");

    private final String value;

    BillingType(String value) {
        this.value = value;
    }

    @JsonValue
    public String getValue() {
        return value;
    }

    /**
     * Matches either the value or the constant name, ignoring case, so "voucher" and "VOUCHER"
     * both give VOUCHER. Null gives null, and any other text, such as "cash", gives CREDIT_CARD.
     */
    @JsonCreator
    public static BillingType forValue(String value) {
        if (value == null) return null;
        for (BillingType type : values()) {
            if (type.value.equalsIgnoreCase(value) || type.name().equalsIgnoreCase(value)) return type;
        }
        return CREDIT_CARD;
    }
}
