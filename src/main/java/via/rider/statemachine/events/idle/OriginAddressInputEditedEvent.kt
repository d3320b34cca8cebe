/*
 * Reports String as the payload class for each edit of the origin address input, which may also be
 * null.
 */
package via.rider.statemachine.events.idle

import via.statemachine.Event

/** Idle event: origin address input edited. The payload is the String. */
class OriginAddressInputEditedEvent : Event<String?>() {
    override fun getPayloadClassType(): Class<*> = String::class.java
}
