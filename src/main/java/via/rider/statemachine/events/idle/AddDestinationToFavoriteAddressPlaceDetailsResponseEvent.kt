package via.rider.statemachine.events.idle

import via.statemachine.Event

/** Idle event: add destination to favorite address place details response. */
class AddDestinationToFavoriteAddressPlaceDetailsResponseEvent : Event<Any?>()
