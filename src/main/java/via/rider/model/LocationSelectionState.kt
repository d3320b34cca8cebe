/*
 * A two-value enum; RequestedPickupDropoffEvent treats anything other than PICKUP as the drop-off.
 */
package via.rider.model

/**
 * Which address the rider is choosing.
 */
enum class LocationSelectionState {
    PICKUP,
    DROPOFF
}
