/*
 * Reports RideLocation as the payload class for a chosen destination whitelist entry, while the
 * declared payload type RideLocation? also admits null.
 */
package via.rider.statemachine.events.idle

import via.rider.frontend.entity.ride.RideLocation
import via.statemachine.Event

/** Idle event: click destination whitelist selected. The payload is the RideLocation. */
class ClickDestinationWhitelistSelectedEvent : Event<RideLocation?>() {
    override fun getPayloadClassType(): Class<*> = RideLocation::class.java
}
