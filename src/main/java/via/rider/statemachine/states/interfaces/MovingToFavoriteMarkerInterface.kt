package via.rider.statemachine.states.interfaces

/** The map is moving to a favorite's marker. */
interface MovingToFavoriteMarkerInterface
