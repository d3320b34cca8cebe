package via.rider.eventbus.event

/**
 * Posted once the rider's account was saved, so screens showing it reload.
 */
class AccountUpdatedEvent
