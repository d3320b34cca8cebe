/*
 * A plain three-value enum with no fields or methods of its own.
 */
package via.rider.model

/**
 * Which address a field, geocode or favorites list is for.
 */
enum class AddressType {
    PICKUP,
    DROPOFF,
    FAVORITE
}
