package via.rider.model

/**
 * Where the rider stands with a ride; REQUESTED_RIDE once a ride was asked for and not yet known by id.
 */
enum class RiderStatus {
    REQUESTED_RIDE
}
