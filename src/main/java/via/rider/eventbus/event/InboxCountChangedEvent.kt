package via.rider.eventbus.event

/** Posted when the number of unread inbox messages changed; screens refresh their badges. */
class InboxCountChangedEvent
