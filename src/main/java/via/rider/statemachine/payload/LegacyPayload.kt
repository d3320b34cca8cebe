package via.rider.statemachine.payload

import java.io.Serializable

/** Payload of the legacy (accepted, boarded, feedback) states, which keep their data elsewhere. */
class LegacyPayload : Serializable {
    override fun toString(): String = "LegacyPayload()"
}
