/*
 * One event class serves both moments, and subscribers tell them apart by reading its type.
 */
package via.rider.eventbus.event

/**
 * Posted by the service polygon controller as the service area loads or its bounds are asked.
 */
class ServiceAreaEvent(val type: PolygonEvent) {
    enum class PolygonEvent {
        SERVICE_AREA_LOADED,
        GET_SERVICE_BOUND
    }
}
