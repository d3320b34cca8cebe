/*
 * Adds the five parameters that every cancel-scheduled-ride event shares. A superclass init runs
 * before a subclass init, so these always come before anything a subclass adds. Subclasses supply
 * only the name and their extras. Long values become strings through ?.toString(), so a null id
 * reaches toParamValue as null.
 */
package via.rider.analytics.logs.trip

import via.rider.analytics.BaseAnalyticsLog

/**
 * Parameters shared by the cancel-scheduled-ride logs: the screen, what opened it, and the ride
 * (proposal id and uuid and ride id from trip details; from the rides list, the day and its start
 * time in their place).
 */
abstract class BaseCancelPrescheduledRideAnalyticsLog(
    screen: String,
    source: String?,
    proposalId: Long?,
    rideReference: String?,
    rideIdOrTimestamp: Long?
) : BaseAnalyticsLog() {

    init {
        addParameter("screen", screen)
        addParameter("source", source.toParamValue())
        addParameter("proposal_id", proposalId?.toString().toParamValue())
        addParameter("ride_reference", rideReference.toParamValue())
        addParameter("ride_id_or_ts", rideIdOrTimestamp?.toString().toParamValue())
    }
}
