/*
 * Builds the trip_itinerary_screen_impression event from the itinerary's shape and the search
 * behind it. The init block adds eleven parameters in a fixed order. Counts and ids become decimal
 * strings, and every nullable value passes through toParamValue.
 */
package via.rider.analytics.logs.trip

import via.rider.analytics.BaseAnalyticsLog

/**
 * The multi-leg itinerary screen was shown.
 */
class TripItineraryScreenImpressionAnalyticsLog(
    source: String?,
    origin: String?,
    numberOfLegs: Int,
    legTypes: List<String>,
    primaryOptionId: Long?,
    primaryOptionName: String?,
    providerName: String?,
    searchId: String?,
    mode: String?,
    heartBeatDelay: Int?,
    requestId: String?
) : BaseAnalyticsLog() {

    override val name = "trip_itinerary_screen_impression"

    init {
        addParameter("source", source.toParamValue())
        addParameter("origin", origin.toParamValue())
        addParameter("number_of_legs", numberOfLegs.toString())
        // Joins the types with commas and no spaces, so ["walk", "bus"] gives "walk,bus".
        addParameter("leg_types", legTypes.joinToString(","))
        addParameter("primary_option_id", primaryOptionId?.toString().toParamValue())
        addParameter("primary_option_name", primaryOptionName.toParamValue())
        addParameter("provider_name", providerName.toParamValue())
        addParameter("search_id", searchId.toParamValue())
        addParameter("mode", mode.toParamValue())
        // The nullable Int is turned into a string only when present. A missing delay therefore
        // reaches toParamValue as null rather than as the text "null".
        addParameter("heartbeat_delay", heartBeatDelay?.toString().toParamValue())
        addParameter("request_id", requestId.toParamValue())
    }
}
