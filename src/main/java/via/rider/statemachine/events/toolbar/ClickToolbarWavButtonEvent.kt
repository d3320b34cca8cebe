package via.rider.statemachine.events.toolbar

import via.statemachine.Event

/** The rider clicked the wheelchair (WAV) toggle. */
class ClickToolbarWavButtonEvent : Event<Any?>()
