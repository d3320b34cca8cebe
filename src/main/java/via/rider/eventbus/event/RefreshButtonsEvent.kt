package via.rider.eventbus.event

/**
 * Posted after the booking buttons changed, so listeners lay out again.
 */
class RefreshButtonsEvent
