package via.rider.statemachine.states.interfaces

/** A state entered while the map camera moves. */
interface MapMovingStateInterface
