/*
 * Reports Exception as the payload class of the destination manual selection error, while the
 * payload type Exception? admits null.
 */
package via.rider.statemachine.events.idle

import via.statemachine.Event

/** Idle event: manual selection destination error. The payload is the Exception. */
class ManualSelectionDestinationErrorEvent : Event<Exception?>() {
    override fun getPayloadClassType(): Class<*> = Exception::class.java
}
