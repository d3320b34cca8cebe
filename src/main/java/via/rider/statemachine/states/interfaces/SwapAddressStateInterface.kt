package via.rider.statemachine.states.interfaces

/** A state that swaps origin and destination. */
interface SwapAddressStateInterface
