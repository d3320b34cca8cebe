package via.rider.statemachine.events.toolbar

import via.statemachine.Event

/** The rider declined the WAV change. */
class ClickNegativeWavConfirmationEvent : Event<Any?>()
