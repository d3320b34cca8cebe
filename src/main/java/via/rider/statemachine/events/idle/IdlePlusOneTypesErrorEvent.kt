/*
 * Reports Exception as the payload class of the plus-one types error, while the payload type
 * Exception? admits null.
 */
package via.rider.statemachine.events.idle

import via.statemachine.Event

/** Idle event: idle plus one types error. The payload is the Exception. */
class IdlePlusOneTypesErrorEvent : Event<Exception?>() {
    override fun getPayloadClassType(): Class<*> = Exception::class.java
}
