package via.rider.statemachine.states.feedback

import via.rider.statemachine.states.LegacyState

/** The ride ended and feedback is asked. */
open class RideFeedbackState : LegacyState()
