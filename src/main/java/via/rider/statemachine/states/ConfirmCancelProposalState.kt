package via.rider.statemachine.states

import via.rider.statemachine.payload.ProposalStatePayload

/** The rider is asked to confirm leaving the proposals. */
open class ConfirmCancelProposalState<P : ProposalStatePayload> : BaseRiderTripState<P>()
