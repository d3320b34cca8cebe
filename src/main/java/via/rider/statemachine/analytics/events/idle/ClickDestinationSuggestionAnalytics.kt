/*
 * Logs a tap on a destination suggestion as a Transaction event named search_box.
 * addAnalyticsParams reads the text the rider had typed from the state being left. It takes the
 * chosen suggestion's label from the event payload via getSuggestionLabel, then adds fixed
 * direction and used_suggestion values.
 */
package via.rider.statemachine.analytics.events.idle

import com.mparticle.MParticle
import via.rider.statemachine.events.idle.ClickDestinationSuggestionEvent
import via.rider.statemachine.payload.EditIdleAddressStatePayload
import via.rider.statemachine.states.interfaces.EditIdleAddressStateInterface
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog
import via.statemachine.annotations.AutoEventAnalytics

@AutoEventAnalytics(
    events = [ClickDestinationSuggestionEvent::class]
)
class ClickDestinationSuggestionAnalytics : EventAnalyticsLog<ClickDestinationSuggestionEvent>() {

    override fun getType() = MParticle.EventType.Transaction.toString()

    override fun getName(
        previousState: State<*>,
        event: ClickDestinationSuggestionEvent
    ) = "search_box"

    override fun addAnalyticsParams(
        previousState: State<*>,
        event: ClickDestinationSuggestionEvent
    ) {
        // Only address-editing states carry typed text. There the payload must be an
        // EditIdleAddressStatePayload or the cast throws. Null or empty text is logged as an empty
        // string.
        if (previousState is EditIdleAddressStateInterface) {
            var payload =
                previousState.payload as EditIdleAddressStatePayload
            addParameter(
                "last_address_input",
                if (payload.destinationAddressInputText.isNullOrEmpty()) "" else payload.destinationAddressInputText
            );
        }
        addParameter(
            "address_selected",
            getSuggestionLabel(event)
        );
        addParameter("direction", "dropoff");
        addParameter("used_suggestion", "1");
    }

    /**
     * Prefers the favorite's desc and falls back to its name: a desc of "Office entrance" is
     * returned as is, while an empty desc with the name "Work" gives "Work". Returns null when the
     * payload or its serializableFavorite is null.
     */
    private fun getSuggestionLabel(event: ClickDestinationSuggestionEvent): String? {
        val payload = event.payload
        payload?.serializableFavorite?.let {
            return if (it.desc.isNullOrEmpty()) it.name else it.desc
        }
        return null;
    }
}
