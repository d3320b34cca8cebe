package via.rider.statemachine.events.feedback

import via.statemachine.Event

/** Show the rate-your-ride dialog. */
class ShowRateYourRideDialogEvent : Event<Any?>()
