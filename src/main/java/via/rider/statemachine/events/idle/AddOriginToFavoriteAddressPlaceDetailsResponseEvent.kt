package via.rider.statemachine.events.idle

import via.rider.model.SerializableSuggestion
import via.statemachine.Event

/** Idle event: add origin to favorite address place details response. */
class AddOriginToFavoriteAddressPlaceDetailsResponseEvent : Event<SerializableSuggestion>()
