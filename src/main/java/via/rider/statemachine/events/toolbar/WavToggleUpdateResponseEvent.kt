package via.rider.statemachine.events.toolbar

import via.rider.frontend.response.GetAccountResponse
import via.statemachine.Event

/** The server accepted the WAV change. */
class WavToggleUpdateResponseEvent : Event<GetAccountResponse>()
