package via.rider.statemachine.events.idle

import via.rider.frontend.response.ManualSelectionWhitelistsResponse
import via.statemachine.Event

/** Idle event: manual selection origin response. */
class ManualSelectionOriginResponseEvent : Event<ManualSelectionWhitelistsResponse>()
