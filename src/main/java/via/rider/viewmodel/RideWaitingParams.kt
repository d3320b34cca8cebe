package via.rider.viewmodel

import via.rider.frontend.entity.ride.RideInfo
import via.rider.frontend.entity.ride.RideSupplier

/**
 * Waiting screen options; every field has a default, so callers pass only what differs, and
 * nullable fields stay null when not given.
 */
class RideWaitingParams(
    val proposalId: Long? = null,
    val rideSupplier: RideSupplier? = null,
    val shouldShowWaitingScreen: Boolean = false,
    val isArtificialWait: Boolean = false,
    val canCancelRide: Boolean = false,
    val startSendingHeartbeat: Boolean = false,
    val rideInfo: RideInfo? = null,
    val prebooking: Boolean = false,
    val forceStart: Boolean = false
)
