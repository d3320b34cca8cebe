/*
 * One nullable property; null means the payload carries no payment-view state.
 */
package via.rider.interfaces

import via.rider.statemachine.payload.PaymentViewPayload

/** A state payload that carries the payment view's state. */
interface HasPaymentViewPayload {
    val paymentViewPayload: PaymentViewPayload?
}
