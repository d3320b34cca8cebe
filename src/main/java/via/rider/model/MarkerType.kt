/*
 * Declaration order matters: values() returns the four constants in this order, and that is the
 * map's walking order.
 */
package via.rider.model

/**
 * The booking markers the map can show, one of each at most. The map walks them in this order
 * when it adds, updates or removes markers.
 */
enum class MarkerType {
    ORIGIN_MARKER,
    DESTINATION_MARKER,
    PICKUP_MARKER,
    DROPOFF_MARKER
}
