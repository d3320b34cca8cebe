package via.rider.statemachine.events.toolbar

import via.statemachine.Event

/** The WAV change failed. */
class WavToggleUpdateErrorEvent : Event<Any?>()
