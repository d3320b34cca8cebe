package via.rider.statemachine.events.idle

import via.statemachine.Event

/** Idle event: updated permitted areas after selected origin address suggestion. */
class UpdatedPermittedAreasAfterSelectedOriginAddressSuggestionEvent : Event<Any?>()
