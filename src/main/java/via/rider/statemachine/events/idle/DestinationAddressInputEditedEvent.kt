/*
 * Reports String as the payload class for each edit of the destination address input, which may
 * also be null.
 */
package via.rider.statemachine.events.idle

import via.statemachine.Event

/** Idle event: destination address input edited. The payload is the String. */
class DestinationAddressInputEditedEvent : Event<String?>() {
    override fun getPayloadClassType(): Class<*> = String::class.java
}
