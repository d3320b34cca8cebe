package via.rider.eventbus.event

/**
 * Posted once the van marker is on the map.
 */
class VanMarkerAddedEvent
