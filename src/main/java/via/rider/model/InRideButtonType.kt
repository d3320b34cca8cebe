/*
 * A plain two-value enum with no fields or methods of its own.
 */
package via.rider.model

/**
 * What the in-ride location button shows: the car with the drop-off, or the car's current location.
 */
enum class InRideButtonType {
    CAR_DROPOFF,
    CURRENT_CAR_LOCATION
}
