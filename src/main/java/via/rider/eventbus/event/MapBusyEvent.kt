package via.rider.eventbus.event

/**
 * Posted when the map starts (true) or stops being busy with an animation.
 */
class MapBusyEvent(val isBusy: Boolean)
