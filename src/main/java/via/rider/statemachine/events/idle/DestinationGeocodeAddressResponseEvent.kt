package via.rider.statemachine.events.idle

import via.rider.util.address.finder.FinderResult
import via.statemachine.Event

/** Idle event: destination geocode address response. */
class DestinationGeocodeAddressResponseEvent : Event<FinderResult>()
