package via.rider.statemachine.events.idle

import via.statemachine.Event

/** Idle event: click manual selection destination list dialog close button. */
class ClickManualSelectionDestinationListDialogCloseButtonEvent : Event<Any?>()
