/*
 * Event carrying an Exception, with Exception also returned as its runtime payload class.
 */
package via.rider.statemachine.events.proposal.error

import via.statemachine.Event

/** Proposal flow event: Payment nonce error. */
class PaymentNonceErrorEvent : Event<Exception>() {
    override fun getPayloadClassType(): Class<*> = Exception::class.java
}
