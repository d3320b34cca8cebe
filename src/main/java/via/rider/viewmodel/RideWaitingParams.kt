/*
 * Holds the values handed to the ride waiting flow in one immutable object. Every parameter has a
 * default, so callers pass only what they know by name. A null marks a value as unset.
 */
package via.rider.viewmodel

import via.rider.frontend.entity.location.LatLng
import via.rider.frontend.entity.payment.PaymentMethodType
import via.rider.frontend.entity.ride.ProposalContainer
import via.rider.frontend.entity.ride.RideInfo
import via.rider.frontend.entity.ride.RideSupplier

/**
 * Unset flags default to false and passengerCount defaults to 1. No field is checked against any
 * other.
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
    val forceStart: Boolean = false,
    // What the map screen hands the waiting screen (the booked ride, its ends, the proposal, ETA and payment).
    val rideId: Long? = null,
    val origin: LatLng? = null,
    val proposal: ProposalContainer? = null,
    val destination: LatLng? = null,
    val eta: Long? = null,
    val paymentMethod: PaymentMethodType? = null,
    val pickupTime: Long? = null,
    val passengerCount: Int = 1,
    val accessFromScreen: String? = null
)
