/*
 * Builds the analytics record for the outcome of validating a prescheduled ride, under the same
 * MParticle Transaction type and event name as the proposal response log. The parameters come from
 * the ProposalStatePayload of the previous state. A uuid is added only for
 * ValidatePreschedulesRideResponseEvent, and the BookingFlowAnalytics parameters are appended
 * last. Apart from the event list and where the uuid comes from, the steps match
 * GetProposalResponseAnalytics.
 */
package via.rider.statemachine.analytics.events.proposal

import com.mparticle.MParticle
import via.rider.AddressLocationTypes
import via.rider.frontend.entity.google.Geometry
import via.rider.managers.KioskModeManager
import via.rider.model.AddressType
import via.rider.model.SuggestionType
import via.rider.repository.repository.RepositoriesContainer
import via.rider.statemachine.analytics.BookingFlowAnalytics
import via.rider.statemachine.events.proposal.ValidatePreschedulesRideResponseEvent
import via.rider.statemachine.events.proposal.preschedule.error.PrescheduleValidateErrorEvent
import via.rider.statemachine.payload.ProposalStatePayload
import via.rider.statemachine.states.proposal.ProposalState
import via.rider.util.LatLngConverter
import via.statemachine.Event
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog
import via.statemachine.annotations.AutoEventAnalytics

/**
 * Covers the validation response and its error event; only the response event contributes a uuid.
 */
@AutoEventAnalytics(
    events = [
        ValidatePreschedulesRideResponseEvent::class,
        PrescheduleValidateErrorEvent::class,
    ]
)
class ValidatePrescheduledRideAnalytics : EventAnalyticsLog<Event<*>>(), BookingFlowAnalytics {

    override fun toAnalyticsParams(): Map<String, String> {
        // Uses the BookingFlowAnalytics implementation, whose map is appended at the end of
        // addAnalyticsParams.
        return super<BookingFlowAnalytics>.toAnalyticsParams()
    }

    /**
     * Adds the pickup and drop-off parameters taken from the payload of the previous proposal state.
     * Favorite types: 0 = other, 1 = work, 2 = home.
     */
    override fun addAnalyticsParams(previousState: State<*>, event: Event<*>) {
        // Without an event payload nothing at all is added.
        event.payload?.let {
            // Any previous state that is not a ProposalState with a ProposalStatePayload produces
            // no parameters.
            val proposalState = previousState as? ProposalState
            val proposalStatePayload: ProposalStatePayload? =
                proposalState?.payload as? ProposalStatePayload
            proposalStatePayload?.let { statePayload ->
                (event as?  ValidatePreschedulesRideResponseEvent)?.let { it ->
                    addParameter("uuid", it.payload.uuid)
                }

                // Added only when a destination exists; "True" requires the repository to be
                // present and to return true.
                statePayload.corePayload.destinationLatLng?.let {
                    addParameter(
                        "is_taxi_only",
                        if (RepositoriesContainer.getInstance().polygonsRepository?.isLocationInStZoneOnly(
                                LatLngConverter.convert(it)
                            ) == true
                        ) "True" else "False"
                    )
                }

                addParameter("is_generated_by_deeplink", if (statePayload.proposalDeeplink == null) "False" else "True")

                // Outside kiosk mode the string "null" is logged.
                addParameter("source", if (KioskModeManager.Companion.isKioskMode()) "kiosk" else "null")

                addParameter("destination_address", statePayload.corePayload.destinationAddress?.proposalAddress)
                // A null destination gives the literal string "null" here rather than an empty
                // value.
                addParameter("destination_lat", statePayload.corePayload.destinationLatLng?.lat.toString())
                addParameter("destination_long", statePayload.corePayload.destinationLatLng?.lng.toString())
                // Yields "-1" when the repository is absent, no polygon contains the destination,
                // or its id is null.
                addParameter("destination_polyogn_id", RepositoriesContainer.getInstance().polygonsRepository?.getPolygonByLocation(LatLngConverter.convert(statePayload.corePayload.destinationLatLng), true)?.id?.toString() ?: "-1")
                // A favorite suggestion of type 2 gives "Home"; any non-favorite suggestion or
                // unknown type gives "N/A".
                addParameter("dropoff_favorites_type", if (SuggestionType.SUGGESTION_TYPE_FAVORITE_ELEMENT == statePayload.corePayload?.selectedDestinationSuggestion?.suggestionType) {
                    when (statePayload.corePayload?.selectedDestinationSuggestion?.serializableFavorite?.type) {
                        0 -> "Other"
                        1 -> "Work"
                        2 -> "Home"
                        else -> "N/A"
                    }
                } else "N/A")

                addParameter("lp_ab_dropoff_eta_enabled", "true")

                addParameter("origin_address", statePayload.corePayload.originAddress?.proposalAddress)
                addParameter("origin_lat", statePayload.corePayload.originLatLng?.lat.toString())
                addParameter("origin_long", statePayload.corePayload.originLatLng?.lng.toString())
                // Falls back to "-1" in the same cases as the destination polygon id.
                addParameter("origin_polygon_id",  RepositoriesContainer.getInstance().polygonsRepository?.getPolygonByLocation(LatLngConverter.convert(statePayload.corePayload.originLatLng), true)?.id?.toString() ?: "-1")
                addParameter("pickup_favorites_type", if (SuggestionType.SUGGESTION_TYPE_FAVORITE_ELEMENT == statePayload.corePayload?.selectedOriginSuggestion?.suggestionType) {
                    when (statePayload.corePayload?.selectedOriginSuggestion?.serializableFavorite?.type) {
                        0 -> "Other"
                        1 -> "Work"
                        2 -> "Home"
                        else -> "N/A"
                    }
                } else "N/A")

                addParameter("set_pickup_flow_type", "standard")
                // Repeats the destination polygon lookup with false and writes the same key again,
                // only when a polygon is found.
                statePayload.corePayload.destinationLatLng?.let { destinationLatlng ->
                    RepositoriesContainer.getInstance().polygonsRepository?.getPolygonByLocation(
                        LatLngConverter.convert(destinationLatlng), false
                    )?.let {
                        addParameter("destination_polyogn_id", it.id.toString())
                    }
                }

                // A missing drop-off location type is logged as the name of APPROXIMATE.
                addParameter("google_location_type", (AddressLocationTypes.getInstance().getLocationType2(AddressType.DROPOFF) ?: Geometry.GoogleLocationType.APPROXIMATE).name)

                // Shared booking-flow parameters are added after all others.
                toAnalyticsParams().forEach { (key, value) ->
                    addParameter(key, value)
                }
            }
        }
    }
    override fun getType(): String = MParticle.EventType.Transaction.toString()
    /**
     * A fixed name for both the response and the error event.
     */
    override fun getName(previousState: State<*>, event: Event<*>): String? {
        return "requested ride - set pickup and drop off"
    }
}
