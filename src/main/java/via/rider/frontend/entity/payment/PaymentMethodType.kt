package via.rider.frontend.entity.payment

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonValue

/**
 * A kind of payment method, sent and read as its lower-case value. Vouchers and NRCC balances are
 * paid without asking a payment provider for a nonce; every other kind needs one.
 */
enum class PaymentMethodType(@get:JsonValue val value: String, val isNoncePaymentRequired: Boolean) {
    CREDIT_CARD("credit_card", true),
    PAYPAL("paypal", true),
    GOOGLE_PAY("google_pay", true),
    SEPA("sepa", true),
    VOUCHER("voucher", false),
    NRCC("nrcc", false),
    CASH("cash", false),
    WALLET("wallet", true),
    OPAL_PAY("opal_pay", true),
    GENERIC_PAYMENT_METHOD("generic_payment_method", true);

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
            return values().firstOrNull { it.value.equals(value, true) || it.name.equals(value, true) } ?: CREDIT_CARD
        }
    }
}
