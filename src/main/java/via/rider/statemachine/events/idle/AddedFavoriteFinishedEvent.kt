package via.rider.statemachine.events.idle

import via.statemachine.Event

/** Idle event: added favorite finished. */
class AddedFavoriteFinishedEvent : Event<Any?>()
