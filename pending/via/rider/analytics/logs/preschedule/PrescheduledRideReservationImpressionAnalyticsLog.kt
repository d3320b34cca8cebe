/*
 * Reuses the parent confirmation-impression log for a recurring ride response, changing only the
 * event name and reporting the origin as edit_ride.
 */
package via.rider.analytics.logs.preschedule

import via.rider.frontend.response.PrescheduledRecurringRideResponse

class PrescheduledRideReservationImpressionAnalyticsLog(
        response: PrescheduledRecurringRideResponse
) : PrescheduleRideConfirmationImpressionAnalyticsLog(response) {

    override val name = "prescheduled_ride_reservation_impression"

    override val origin = "edit_ride"
}
