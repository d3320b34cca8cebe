/*
 * Builds the trip_contact event. The number itself is never sent, only whether it is non-empty:
 * null or "" give has_phone_number "false", and any other value gives "true".
 */
package via.rider.analytics.logs.trip

import via.rider.analytics.BaseAnalyticsLog

/**
 * The rider tried to call support or the driver from a trip; the result is "success" or "fail".
 */
class TripContactLog(contactType: String, result: String, phoneNumber: String?) : BaseAnalyticsLog() {

    override val name = "trip_contact"

    init {
        addParameter("contact_type", contactType)
        addParameter("result", result)
        addParameter("has_phone_number", (!phoneNumber.isNullOrEmpty()).toString())
    }
}
