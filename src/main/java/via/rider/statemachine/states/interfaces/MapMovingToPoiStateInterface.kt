package via.rider.statemachine.states.interfaces

/** The map is moving to a point of interest. */
interface MapMovingToPoiStateInterface
