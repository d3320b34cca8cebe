/*
 * Reports RideLocation as the payload class for a chosen origin whitelist entry, while the
 * declared payload type RideLocation? also admits null.
 */
package via.rider.statemachine.events.idle

import via.rider.frontend.entity.ride.RideLocation
import via.statemachine.Event

/** Idle event: click origin whitelist selected. The payload is the RideLocation. */
class ClickOriginWhitelistSelectedEvent : Event<RideLocation?>() {
    override fun getPayloadClassType(): Class<*> = RideLocation::class.java
}
