/*
 * Builds the analytics log sent once a switch went through, with the same four parameters as the
 * click event.
 */
package via.rider.features.subservices.analytics

import via.rider.analytics.BaseAnalyticsLog

/**
 * The switch to another sub-service went through.
 */
class SubServiceSwitchResult(
    riderId: Long,
    riderNumberOfSubserviceAvailable: Int,
    subServiceSelectedInitial: String?,
    subServiceSelected: String
) : BaseAnalyticsLog() {

    override val name = "sub_service_switch_result"

    init {
        // The rider id and the available count are sent as decimal strings, while the initial sub
        // service, which may be null, goes through toParamValue.
        addParameter("rider_id", riderId.toString())
        addParameter("rider_number_of_subservice_available", riderNumberOfSubserviceAvailable.toString())
        addParameter("sub_service_selected_initial", subServiceSelectedInitial.toParamValue())
        addParameter("sub_service_selected", subServiceSelected)
    }
}
