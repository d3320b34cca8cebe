/*
 * Maps each payment method kind to the string it has in JSON and to whether paying with it needs a
 * provider nonce. Jackson writes the kind through the @JsonValue getter and reads it back through
 * forValue.
 */
package via.rider.frontend.entity.payment

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonValue

/**
 * A kind of payment method, sent and read as its lower-case value. A payment asks the provider for a
 * nonce only for Google Pay and NRCC debit cards (the kinds the providers' requestPaymentNonce
 * serves); a method on file (a card, PayPal ...) is charged by the server without one.
 */
enum class PaymentMethodType(@get:JsonValue val value: String, val isNoncePaymentRequired: Boolean) {
    CREDIT_CARD("credit_card", false),
    PAYPAL("paypal", false),
    GOOGLE_PAY("google_pay", true),
    SEPA("sepa", false),
    VOUCHER("voucher", false),
    NRCC("nrcc", true),
    CASH("cash", false),
    WALLET("wallet", false),
    OPAL_PAY("opal_pay", false),
    GENERIC_PAYMENT_METHOD("generic_payment_method", false);

    /** The name the server knows this kind by. */
    val serverName: String
        get() = value

    companion object {
        /**
         * Matches the value or the constant name, ignoring case; null stays null, and any other
         * name (such as a card brand from the card form) is a credit card.
         */
        @JvmStatic
        @JsonCreator
        fun forValue(value: String?): PaymentMethodType? {
            if (value == null) return null
            // Each constant's value is tried first, then its constant name. "Google_Pay" and
            // "GOOGLE_PAY" both give GOOGLE_PAY. "visa" matches nothing, so it falls back to
            // CREDIT_CARD, which means no non-null input ever yields null.
            return values().firstOrNull { it.value.equals(value, true) || it.name.equals(value, true) } ?: CREDIT_CARD
        }
    }
}
