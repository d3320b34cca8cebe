/*
 * Reports Exception as the payload class of the origin manual selection error, while the payload
 * type Exception? admits null.
 */
package via.rider.statemachine.events.idle

import via.statemachine.Event

/** Idle event: manual selection origin error. The payload is the Exception. */
class ManualSelectionOriginErrorEvent : Event<Exception?>() {
    override fun getPayloadClassType(): Class<*> = Exception::class.java
}
