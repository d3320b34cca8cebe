package via.rider.statemachine.states.accepted

import via.rider.statemachine.states.LegacyState

/** The ride is accepted and the driver is on the way. */
open class AcceptedState : LegacyState()
