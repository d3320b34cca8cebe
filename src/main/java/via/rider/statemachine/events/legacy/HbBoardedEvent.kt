package via.rider.statemachine.events.legacy

import via.rider.frontend.response.HeartBeatResponse
import via.statemachine.Event

/** A heartbeat reported the rider boarded; the payload is the heartbeat response. */
class HbBoardedEvent : Event<HeartBeatResponse>()
