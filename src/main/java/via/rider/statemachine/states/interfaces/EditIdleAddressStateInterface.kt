package via.rider.statemachine.states.interfaces

/** A state where the origin or destination address is typed. */
interface EditIdleAddressStateInterface
