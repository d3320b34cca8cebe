package via.rider.statemachine.events.idle

import via.statemachine.Event

/** Idle event: click idle enable location services dialog negative. */
class ClickIdleEnableLocationServicesDialogNegativeEvent : Event<Any?>()
