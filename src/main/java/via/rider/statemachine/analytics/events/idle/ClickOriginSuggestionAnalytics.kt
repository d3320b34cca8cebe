/*
 * Logs a tap on a pickup suggestion as a Transaction event named search_box. It mirrors the
 * destination suggestion logger but reads the origin input text and sends direction pickup.
 * Another class in this package is annotated for the same event and logs map-location details.
 */
package via.rider.statemachine.analytics.events.idle

import com.mparticle.MParticle
import via.rider.statemachine.events.idle.ClickOriginSuggestionEvent
import via.rider.statemachine.payload.EditIdleAddressStatePayload
import via.rider.statemachine.states.interfaces.EditIdleAddressStateInterface
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog
import via.statemachine.annotations.AutoEventAnalytics

@AutoEventAnalytics(
    events = [ClickOriginSuggestionEvent::class]
)
class ClickOriginSuggestionAnalytics : EventAnalyticsLog<ClickOriginSuggestionEvent>() {

    override fun getType() = MParticle.EventType.Transaction.toString()

    override fun getName(
        previousState: State<*>,
        event: ClickOriginSuggestionEvent
    ) = "search_box"

    override fun addAnalyticsParams(
        previousState: State<*>,
        event: ClickOriginSuggestionEvent
    ) {
        // The typed origin text comes only from address-editing states, whose payload must be an
        // EditIdleAddressStatePayload or the cast throws. Null or empty text becomes an empty
        // string.
        if (previousState is EditIdleAddressStateInterface) {
            var payload = previousState.payload as EditIdleAddressStatePayload
            addParameter(
                "last_address_input",
                if (payload.originAddressInputText.isNullOrEmpty()) "" else payload.originAddressInputText
            )
        }

        addParameter( "address_selected", getSuggestionLabel(event));
        addParameter("direction", "pickup")
        addParameter("used_suggestion", "1")
    }

    /**
     * desc wins when it is non-empty, otherwise name is used. Returns null when there is no
     * payload or no favorite.
     */
    private fun getSuggestionLabel(event: ClickOriginSuggestionEvent): String? {
        val payload = event.payload
        payload?.serializableFavorite?.let {
            return if (it.desc.isNullOrEmpty()) it.name else it.desc
        }
        return null;
    }
}
