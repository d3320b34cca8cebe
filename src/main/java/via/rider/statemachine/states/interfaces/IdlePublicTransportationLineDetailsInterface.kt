package via.rider.statemachine.states.interfaces

/** An idle state showing a public-transport line's details. */
interface IdlePublicTransportationLineDetailsInterface
