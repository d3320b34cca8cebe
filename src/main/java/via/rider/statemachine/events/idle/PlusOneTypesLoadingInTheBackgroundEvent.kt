package via.rider.statemachine.events.idle

import via.statemachine.Event

/** Idle event: plus one types loading in the background. */
class PlusOneTypesLoadingInTheBackgroundEvent : Event<Any?>()
