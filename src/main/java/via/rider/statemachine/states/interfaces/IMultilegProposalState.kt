package via.rider.statemachine.states.interfaces

/** A proposal state that shows a multi-leg route. */
interface IMultilegProposalState
