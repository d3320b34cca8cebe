package via.rider.statemachine.events.legacy

import via.rider.frontend.response.HeartBeatResponse
import via.statemachine.Event

/** A heartbeat reported the ride accepted; the payload is the heartbeat response. */
class HbAcceptedEvent : Event<HeartBeatResponse>()
