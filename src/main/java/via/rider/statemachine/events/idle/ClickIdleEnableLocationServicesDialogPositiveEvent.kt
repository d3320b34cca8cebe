package via.rider.statemachine.events.idle

import via.statemachine.Event

/** Idle event: click idle enable location services dialog positive. */
class ClickIdleEnableLocationServicesDialogPositiveEvent : Event<Any?>()
