package via.rider.statemachine.events.idle

import via.statemachine.Event

/** Idle event: click manual selection origin list dialog close button. */
class ClickManualSelectionOriginListDialogCloseButtonEvent : Event<Any?>()
