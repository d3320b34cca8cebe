package via.rider.statemachine.events.idle

import via.statemachine.Event

/** Idle event: address place details response. */
class AddressPlaceDetailsResponseEvent : Event<Any?>()
