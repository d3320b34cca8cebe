package via.rider.statemachine.events

import via.statemachine.Event

/** The rider clicked the button of an API error dialog. */
class ClickApiErrorDialogButtonEvent : Event<Any?>()
