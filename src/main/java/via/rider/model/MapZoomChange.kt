/*
 * A three-value enum with no fields; NONE comes first in declaration order.
 */
package via.rider.model

/**
 * How the map zoom moved across the street-level threshold; NONE until the first change.
 */
enum class MapZoomChange {
    NONE,
    ZOOM_IN,
    ZOOM_OUT
}
