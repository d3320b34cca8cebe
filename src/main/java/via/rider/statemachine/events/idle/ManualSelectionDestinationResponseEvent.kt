package via.rider.statemachine.events.idle

import via.rider.frontend.response.ManualSelectionWhitelistsResponse
import via.statemachine.Event

/** Idle event: manual selection destination response. */
class ManualSelectionDestinationResponseEvent : Event<ManualSelectionWhitelistsResponse>()
