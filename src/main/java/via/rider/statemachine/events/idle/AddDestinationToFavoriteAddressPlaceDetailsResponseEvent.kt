package via.rider.statemachine.events.idle

import via.rider.model.SerializableSuggestion
import via.statemachine.Event

/** Idle event: add destination to favorite address place details response. */
class AddDestinationToFavoriteAddressPlaceDetailsResponseEvent : Event<SerializableSuggestion>()
