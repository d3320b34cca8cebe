/*
 * Names the cancel_prescheduled_ride_click event. It adds no parameters of its own, so it carries
 * only the five from its base class.
 */
package via.rider.analytics.logs.trip

/**
 * The rider tapped cancel on a scheduled ride.
 */
class CancelPrescheduledRideAnalyticsLog(
    screen: String,
    source: String?,
    proposalId: Long?,
    rideReference: String?,
    rideIdOrTimestamp: Long?
) : BaseCancelPrescheduledRideAnalyticsLog(screen, source, proposalId, rideReference, rideIdOrTimestamp) {

    override val name = "cancel_prescheduled_ride_click"
}
