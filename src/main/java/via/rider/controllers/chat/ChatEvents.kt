/*
 * Sends live-support chat analytics through AnalyticsLogger as mParticle "Other" events. Each
 * event carries the current ride id plus optional extra properties supplied by the public log
 * methods.
 */
package via.rider.controllers.chat

import com.mparticle.MParticle

import via.rider.infra.analytics.AnalyticsLogger
import via.rider.repository.repository.RepositoriesContainer

class ChatEvents {

    /**
     * Falls back to the literal string "null", so the ride_id property is always present.
     */
    private fun currentRideId(): String =
        if (RepositoriesContainer.getInstance().rideRepository.rideId.isPresent) {
            RepositoriesContainer.getInstance().rideRepository.rideId.get().toString()
        } else {
            "null"
        }

    /**
     * Caller entries are added after ride_id, so a map that contains ride_id replaces the
     * repository value.
     */
    private fun logEvent(event: String, map: HashMap<String, String>?) {
        AnalyticsLogger.logCustomProperty(
            event,
            MParticle.EventType.Other,
            object : HashMap<String, String>() {
                init {
                    put("ride_id", currentRideId())
                    if (!map.isNullOrEmpty()) {
                        putAll(map)
                    }
                }
            }
        )

    }

    fun logConnectionChanged(connected: Boolean) {
        if (connected) {
            logEvent("live_support_chat_connected", null)
        } else if (!connected) {
            logEvent("live_support_chat_ended", null)
        }
    }

    fun logAgentMessage() {
        logEvent(
            "live_support_agent_chat_message",
            hashMapOf("message_type" to "agentMessage")
        )
    }

    fun logRiderMessage() {
        logEvent(
            "live_support_rider_chat_message",
            hashMapOf("message_type" to "visitorMessage")
        )
    }
}
