package via.rider.eventbus.event

/**
 * Posted when the rider taps the proposal drawer's next button, to move the booking flow on a step.
 */
class NextButtonClickEvent
