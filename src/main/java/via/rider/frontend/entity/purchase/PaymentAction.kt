/*
 * Names the reason for a payment. toValue lower-cases the constant name, so a new constant brings
 * its own string, e.g. BOOK_RIDE gives "book_ride".
 */
package via.rider.frontend.entity.purchase

/**
 * What a payment is for: booking a ride, adding a payment method, buying ride credit, or the first
 * purchase of a recurring credit plan.
 */
enum class PaymentAction {
    BOOK_RIDE,
    ADD_PAYMENT_METHOD,
    PURCHASE_CREDIT,
    FIRST_RECURRING_PURCHASE_CREDIT;

    /** The action as the server and analytics name it, e.g. "purchase_credit". */
    fun toValue(): String = name.lowercase()
}
