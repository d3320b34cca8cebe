/*
 * Builds the cancel_prescheduled_ride_confirmation event. The base class's five parameters come
 * first, then leg_or_to_ts and selected_option from this init. The extra timestamp becomes its
 * decimal string only when present, so a null stays null rather than becoming the text "null".
 */
package via.rider.analytics.logs.trip

/**
 * The rider confirmed cancelling a scheduled ride, with the option chosen (e.g. "single_ride").
 */
class CancelPrescheduledRideConfirmationAnalyticsLog(
    screen: String,
    source: String?,
    proposalId: Long?,
    rideReference: String?,
    rideIdOrTimestamp: Long?,
    legOrEndTimestamp: Long?,
    selectedOption: String?
) : BaseCancelPrescheduledRideAnalyticsLog(screen, source, proposalId, rideReference, rideIdOrTimestamp) {

    override val name = "cancel_prescheduled_ride_confirmation"

    init {
        addParameter("leg_or_to_ts", legOrEndTimestamp?.toString().toParamValue())
        addParameter("selected_option", selectedOption.toParamValue())
    }
}
