package via.rider.statemachine.states

import via.rider.statemachine.payload.LegacyPayload

/** Base of the states still driven by the legacy screens (accepted, boarded, feedback). */
abstract class LegacyState : BaseRiderTripState<LegacyPayload>()
