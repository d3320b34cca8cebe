/*
 * Builds the cancel_prescheduled_ride_impression event. The shared five parameters come first,
 * then leg_or_to_ts and cancel_options. It matches the confirmation event, except that the offered
 * options take the place of the chosen one.
 */
package via.rider.analytics.logs.trip

/**
 * The cancel dialog of a scheduled ride was shown, with the cancel options it offers.
 */
class CancelPrescheduledRideImpressionAnalyticsLog(
    screen: String,
    source: String?,
    proposalId: Long?,
    rideReference: String?,
    rideIdOrTimestamp: Long?,
    legOrEndTimestamp: Long?,
    cancelOptions: String?
) : BaseCancelPrescheduledRideAnalyticsLog(screen, source, proposalId, rideReference, rideIdOrTimestamp) {

    override val name = "cancel_prescheduled_ride_impression"

    init {
        addParameter("leg_or_to_ts", legOrEndTimestamp?.toString().toParamValue())
        addParameter("cancel_options", cancelOptions.toParamValue())
    }
}
