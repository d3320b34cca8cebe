/*
 * Extends the proposal payload with the preschedule fields and, when built from another
 * PrescheduleStatePayload, carries them over together with the proposal fields the superclass
 * copies; the validation answer is taken from such a source unless one is passed.
 */
package via.rider.statemachine.payload

import via.rider.frontend.response.PrescheduledRecurringRideResponse
import via.rider.frontend.response.ValidatePrescheduledRideResponse

/** Payload of the preschedule (book ahead) steps of the proposal flow. */
open class PrescheduleStatePayload @JvmOverloads constructor(
    proposalPayload: ProposalStatePayload,
    /** The proposals for the chosen schedule, once validated. */
    val validatePrescheduledRideResponse: ValidatePrescheduledRideResponse? =
        (proposalPayload as? PrescheduleStatePayload)?.validatePrescheduledRideResponse,
) : ProposalStatePayload(proposalPayload) {
    private var arrivalTimestamp: Long? = null

    /** The booked prescheduled ride, once the booking answered. */
    var prescheduledRecurringRideResponse: PrescheduledRecurringRideResponse? = null

    /** Whether the booked ride still waits for a driver to be assigned. */
    var isPendingForAssignment: Boolean = false

    /**
     * Must stay below the field declarations: Kotlin runs initializers and init blocks in source
     * order, so placed above them the copied values would be reset to their defaults.
     */
    init {
        if (proposalPayload is PrescheduleStatePayload) {
            arrivalTimestamp = proposalPayload.arrivalTimestamp
            prescheduledRecurringRideResponse = proposalPayload.prescheduledRecurringRideResponse
            isPendingForAssignment = proposalPayload.isPendingForAssignment
        }
    }

    /** When the rider wants to be at the station (ms), for a ride booked from a timetable. */
    val stationArrivalTimestamp: Long?
        get() = arrivalTimestamp

    /**
     * Returns this payload so the call can be chained with the proposal setters.
     */
    fun setStationArrivalTimestamp(stationArrivalTimestamp: Long?): PrescheduleStatePayload {
        arrivalTimestamp = stationArrivalTimestamp
        return this
    }
}
