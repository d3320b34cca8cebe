package via.rider.eventbus.event

/**
 * Posted when the rider confirms the drop-off.
 */
class SetDropoffEvent
