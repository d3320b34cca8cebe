package via.rider.eventbus.event

/**
 * Posted when the rider leaves a ticket scan.
 */
class ScanCancelEvent
