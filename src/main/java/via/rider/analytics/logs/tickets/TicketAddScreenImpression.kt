/*
 * Builds the ticket_add_screen_impression event. The camera flag arrives already as a string and
 * is sent unchanged as camera_permission, while source may be null.
 */
package via.rider.analytics.logs.tickets

import via.rider.analytics.BaseAnalyticsLog

/**
 * The add-ticket screen was shown; whether the camera may be used is "Yes" or "No".
 */
class TicketAddScreenImpression(source: String?, hasCameraPermission: String) : BaseAnalyticsLog() {

    override val name = "ticket_add_screen_impression"

    init {
        addParameter("source", source.toParamValue())
        addParameter("camera_permission", hasCameraPermission)
    }
}
