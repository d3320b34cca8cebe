package via.rider.statemachine.events.idle

import via.statemachine.Event

/** Idle event: destination geocode address response. */
class DestinationGeocodeAddressResponseEvent : Event<Any?>()
