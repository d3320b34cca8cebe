package via.rider.statemachine.states.interfaces

/** An idle state (setting origin or destination). */
interface IdleStateInterface
