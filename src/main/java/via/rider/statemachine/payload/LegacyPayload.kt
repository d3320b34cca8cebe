package via.rider.statemachine.payload

import java.io.Serializable

/** Payload of the legacy (accepted, boarded, feedback) states, which keep their data elsewhere. */
class LegacyPayload : Serializable {
    /** The last heartbeat response, as carried by the heartbeat events (HbAcceptedEvent / HbBoardedEvent). */
    @Transient
    var heartBeatResponse: Any? = null

    override fun toString(): String = "LegacyPayload(heartBeatResponse=$heartBeatResponse)"
}
