package via.rider.statemachine.payload

/** Payload of the preschedule (book ahead) steps of the proposal flow. */
open class PrescheduleStatePayload(proposalPayload: ProposalStatePayload) : ProposalStatePayload(proposalPayload) {
    var isStartProposalTimer: Boolean? = null
    var stationArrivalTimestamp: Long? = null

    init {
        if (proposalPayload is PrescheduleStatePayload) {
            isStartProposalTimer = proposalPayload.isStartProposalTimer
            stationArrivalTimestamp = proposalPayload.stationArrivalTimestamp
        }
    }
}
