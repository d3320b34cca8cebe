/*
 * Turns an accepted preschedule proposal response into one analytics record. The framework calls
 * addAnalyticsParams to fill the inherited parameters map from the event payload, getName to
 * choose the event name and getType for the mParticle category. Both the name and the origin
 * parameter depend on whether the confirmation type is RESERVED.
 */
package via.rider.statemachine.analytics.events.prescheduling

import com.mparticle.MParticle
import via.rider.frontend.entity.ride.PrescheduledConfirmationType
import via.rider.statemachine.events.proposal.preschedule.AcceptPrescheduleProposalResponseEvent
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog
import via.statemachine.annotations.AutoEventAnalytics

@AutoEventAnalytics(events = [AcceptPrescheduleProposalResponseEvent::class])
class AcceptPrescheduleProposalResponseEventAnalyticsLog : EventAnalyticsLog<AcceptPrescheduleProposalResponseEvent>() {

    override fun addAnalyticsParams(previousState: State<*>, event: AcceptPrescheduleProposalResponseEvent) {
        // Entries are gathered in an anonymous HashMap whose init block runs during construction,
        // so the map is already full when putAll copies it. Payload fields that are null add no
        // key.
        parameters.putAll(object : HashMap<String, String>() {
            init {
                with(event.payload) {
                    confirmationType?.let { put("origin", mapConfirmationToOrigin(it)) }
                    pickupStartTimestamp?.let { put("pickup_start_time", it.toLong().toString()) }
                    pickupEndTimestamp?.let { put("pickup_end_time", it.toLong().toString()) }
                    dropoffStartTimestamp?.let { put("dropoff_start_time", it.toLong().toString()) }
                    dropoffEndTimestamp?.let { put("dropoff_end_time", it.toLong().toString()) }
                    // The series id is recorded twice: here under preschedule_request_id and below
                    // under prescheduled_recurring_series_id.
                    prescheduledRecurringSeries?.id?.let { put("preschedule_request_id", it.toLong().toString()) }
                    // Yes when the return-button text is neither null nor empty, so a non-empty
                    // string of spaces still counts as Yes.
                    put("allow_rider_app_book_return", if (!bookReturnButtonText.isNullOrEmpty()) "Yes" else "No")
                    // Written straight into the log's parameters, not into this temporary map
                    prescheduledRecurringSeries?.id?.let {
                        this@AcceptPrescheduleProposalResponseEventAnalyticsLog.parameters["prescheduled_recurring_series_id"] = it.toLong().toString()
                    }
                }
            }
        })
    }

    override fun getName(
        previousState: State<*>,
        event: AcceptPrescheduleProposalResponseEvent
    ): String =
        when (event.payload.confirmationType) {
            // RESERVED yields the confirmation impression, and every other type, including a null
            // type, yields the reservation impression.
            PrescheduledConfirmationType.RESERVED -> "prescheduled_ride_confirmation_impression"
            else -> "prescheduled_ride_reservation_impression"
        }

    fun mapConfirmationToOrigin(confirmationType: PrescheduledConfirmationType) =
        when (confirmationType) {
            PrescheduledConfirmationType.RESERVED -> "book_ride"
            else -> "edit_ride"
        }

    override fun getType(): String = MParticle.EventType.Other.toString()
}
