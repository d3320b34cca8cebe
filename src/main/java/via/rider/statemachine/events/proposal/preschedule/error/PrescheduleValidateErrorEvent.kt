/*
 * Event carrying an Exception.
 */
package via.rider.statemachine.events.proposal.preschedule.error

import via.statemachine.Event

/** Proposal flow event: Preschedule validate error. */
class PrescheduleValidateErrorEvent : Event<Exception>() {
    /**
     * Returns the payload class explicitly since it is erased at runtime.
     */
    override fun getPayloadClassType(): Class<*> = Exception::class.java
}
