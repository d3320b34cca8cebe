package via.rider.statemachine.events.toolbar

import via.rider.infra.frontend.error.APIError
import via.statemachine.Event

/** A persona change failed. */
class ChangePersonaErrorEvent : Event<APIError>()
