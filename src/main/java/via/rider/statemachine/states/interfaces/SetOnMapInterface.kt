package via.rider.statemachine.states.interfaces

/** A state where the address is set by moving the map. */
interface SetOnMapInterface
