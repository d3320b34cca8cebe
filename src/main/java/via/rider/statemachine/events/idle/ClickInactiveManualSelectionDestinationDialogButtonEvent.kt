package via.rider.statemachine.events.idle

import via.statemachine.Event

/** Idle event: click inactive manual selection destination dialog button. */
class ClickInactiveManualSelectionDestinationDialogButtonEvent : Event<Any?>()
