package via.rider.statemachine.payload

import via.rider.infra.frontend.entity.InfraWebVerificationState

/** Proposal payload while the rider's CPF is verified. */
class ProposalCpfVerificationStatePayload(proposalPayload: ProposalStatePayload) : ProposalStatePayload(proposalPayload) {
    /** The web page that verifies the CPF, taken from the error's announcement. */
    var webVerificationState: InfraWebVerificationState? = null
}
