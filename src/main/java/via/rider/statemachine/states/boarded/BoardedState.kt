package via.rider.statemachine.states.boarded

import via.rider.statemachine.states.LegacyState

/** The rider is on board. */
open class BoardedState : LegacyState()
