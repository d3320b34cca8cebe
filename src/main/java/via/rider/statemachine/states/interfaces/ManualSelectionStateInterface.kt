package via.rider.statemachine.states.interfaces

/** A state of the manual selection of pickup areas. */
interface ManualSelectionStateInterface
