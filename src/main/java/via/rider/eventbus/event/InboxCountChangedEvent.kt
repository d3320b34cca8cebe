package via.rider.eventbus.event

/**
 * Posted when the number of unread inbox messages changed.
 */
class InboxCountChangedEvent
