/*
 * Holds no core payload, only the latest heartbeat response and an optional payment screen; the
 * heartbeat response is transient, so after Java serialization only the payment payload remains.
 */
package via.rider.statemachine.payload

import via.rider.frontend.response.HeartBeatResponse
import java.io.Serializable

/** Payload of the legacy (accepted, boarded, feedback) states, which keep their data elsewhere. */
class LegacyPayload : Serializable {
    /** The last heartbeat response, as carried by the heartbeat events (HbAcceptedEvent / HbBoardedEvent). */
    @Transient
    var heartBeatResponse: HeartBeatResponse? = null

    /** The payment / persona-change screen to show over the legacy state, if any. */
    var paymentViewPayload: PaymentViewPayload? = null

    override fun toString(): String = "LegacyPayload(heartBeatResponse=$heartBeatResponse, paymentViewPayload=$paymentViewPayload)"
}
