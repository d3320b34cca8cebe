package via.rider.statemachine.payload

/** Payload of the preschedule (book ahead) steps of the proposal flow. */
open class PrescheduleStatePayload(proposalPayload: ProposalStatePayload) : ProposalStatePayload(proposalPayload) {
    private var arrivalTimestamp: Long? = null

    init {
        if (proposalPayload is PrescheduleStatePayload) {
            arrivalTimestamp = proposalPayload.arrivalTimestamp
        }
    }

    /** When the rider wants to be at the station (ms), for a ride booked from a timetable. */
    val stationArrivalTimestamp: Long?
        get() = arrivalTimestamp

    fun setStationArrivalTimestamp(stationArrivalTimestamp: Long?): PrescheduleStatePayload {
        arrivalTimestamp = stationArrivalTimestamp
        return this
    }
}
