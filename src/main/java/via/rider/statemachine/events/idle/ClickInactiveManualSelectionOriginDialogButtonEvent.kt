package via.rider.statemachine.events.idle

import via.statemachine.Event

/** Idle event: click inactive manual selection origin dialog button. */
class ClickInactiveManualSelectionOriginDialogButtonEvent : Event<Any?>()
