package via.rider.statemachine.events.idle

import via.rider.model.SerializableSuggestion
import via.statemachine.Event

/** Idle event: address place details response. */
class AddressPlaceDetailsResponseEvent : Event<SerializableSuggestion?>()
