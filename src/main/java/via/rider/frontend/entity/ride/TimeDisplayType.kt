/*
 * Chooses between showing a pickup window and a single pickup ETA.
 */
package via.rider.frontend.entity.ride

/**
 * How a leg's time is shown: as a pickup window or as a pickup ETA.
 */
enum class TimeDisplayType {
    PICKUP_WINDOW,
    PICKUP_ETA
}
