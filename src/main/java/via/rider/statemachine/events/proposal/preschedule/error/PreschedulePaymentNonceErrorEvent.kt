/*
 * Event with an Exception payload; the override restates Exception because erasure hides it.
 */
package via.rider.statemachine.events.proposal.preschedule.error

import via.statemachine.Event

/** Proposal flow event: Preschedule payment nonce error. */
class PreschedulePaymentNonceErrorEvent : Event<Exception>() {
    override fun getPayloadClassType(): Class<*> = Exception::class.java
}
