package via.rider.statemachine.states.proposal

/** A state that shows the list of proposals. */
interface IProposalsListState
