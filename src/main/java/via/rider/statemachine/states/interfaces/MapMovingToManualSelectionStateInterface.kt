package via.rider.statemachine.states.interfaces

/** The map is moving to a manual-selection polygon. */
interface MapMovingToManualSelectionStateInterface
