package via.rider.statemachine.payload

/** Proposal payload while the rider's CPF is verified. */
class ProposalCpfVerificationStatePayload(proposalPayload: ProposalStatePayload) : ProposalStatePayload(proposalPayload)
