package via.rider.statemachine.events.toolbar

import via.statemachine.Event

/** The rider confirmed the WAV change. */
class ClickPositiveWavConfirmationEvent : Event<Any?>()
