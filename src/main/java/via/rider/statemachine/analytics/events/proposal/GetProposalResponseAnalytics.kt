/*
 * Builds the analytics record for the outcome of a proposal request, logged as an MParticle
 * Transaction event named "requested ride - set pickup and drop off". addAnalyticsParams reads
 * pickup and drop-off data from the ProposalStatePayload of the state the machine was in before
 * the event. It adds a uuid only for a successful response, looks up taxi-only status and polygon
 * ids in the shared polygons repository, and maps favorite suggestions to labels. It then appends
 * the common booking-flow parameters from BookingFlowAnalytics. Nothing is added when the event
 * has no payload or the previous state is not a ProposalState carrying that payload.
 */
package via.rider.statemachine.analytics.events.proposal

import com.mparticle.MParticle
import via.rider.AddressLocationTypes
import via.rider.frontend.entity.google.Geometry
import via.rider.frontend.response.ProposalResponse
import via.rider.managers.KioskModeManager
import via.rider.model.AddressType
import via.rider.model.SuggestionType
import via.rider.repository.repository.RepositoriesContainer
import via.rider.statemachine.analytics.BookingFlowAnalytics
import via.rider.statemachine.events.proposal.GetProposalResponseEvent
import via.rider.statemachine.events.proposal.error.GetProposalAuthErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalEmailVerificationErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalResetDestinationErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalResetOriginErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalRideRefusedErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalSkipBillingAnnouncementErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalUnsupportedAppVersionEvent
import via.rider.statemachine.payload.ProposalStatePayload
import via.rider.statemachine.states.proposal.ProposalState
import via.rider.util.LatLngConverter
import via.statemachine.Event
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog
import via.statemachine.annotations.AutoEventAnalytics

/**
 * Names the success event plus eight events from the error package; all of them get the same
 * parameters except uuid, which only GetProposalResponseEvent supplies.
 */
@AutoEventAnalytics(
    events = [
        GetProposalResponseEvent::class,
        GetProposalResetDestinationErrorEvent::class,
        GetProposalAuthErrorEvent::class,
        GetProposalResetOriginErrorEvent::class,
        GetProposalRideRefusedErrorEvent::class,
        GetProposalEmailVerificationErrorEvent::class,
        GetProposalSkipBillingAnnouncementErrorEvent::class,
        GetProposalUnsupportedAppVersionEvent::class,
        GetProposalErrorEvent::class
    ]
)
class GetProposalResponseAnalytics : EventAnalyticsLog<Event<*>>(), BookingFlowAnalytics {

    /**
     * Chooses the BookingFlowAnalytics implementation through super<...>, so the shared parameters
     * appended at the end of addAnalyticsParams come from that interface.
     */
    override fun toAnalyticsParams(): Map<String, String> {
        return super<BookingFlowAnalytics>.toAnalyticsParams()
    }

    /**
     * Adds the pickup and drop-off parameters taken from the payload of the previous proposal state.
     * Favorite types: 0 = other, 1 = work, 2 = home.
     */
    override fun addAnalyticsParams(previousState: State<*>, event: Event<*>) {
        // A null event payload skips every parameter; the payload value itself is not read inside
        // this block.
        event.payload?.let {
            // Safe casts make a previous state of any other type, or a payload of another class,
            // silently add nothing.
            val proposalState = previousState as? ProposalState<*>
            val proposalStatePayload: ProposalStatePayload? =
                proposalState?.payload as? ProposalStatePayload
            proposalStatePayload?.let { statePayload ->
                (event as? GetProposalResponseEvent)?.let { it ->
                    addParameter("uuid", (it.payload as ProposalResponse).uuid)
                }

                // Present only when a destination exists; a missing polygons repository or any
                // non-true answer yields "False".
                statePayload.corePayload.destinationLatLng?.let {
                    addParameter(
                        "is_taxi_only",
                        if (RepositoriesContainer.getInstance().polygonsRepository?.isLocationInStZoneOnly(LatLngConverter.convert(it)) == true) "True" else "False"
                    )
                }

                addParameter("is_generated_by_deeplink", if (statePayload.proposalDeeplink == null) "False" else "True")
                // The non-kiosk value is the four-letter string "null", not an absent parameter.
                addParameter("source", if (KioskModeManager.Companion.isKioskMode()) "kiosk" else "null")
                addParameter("destination_address", statePayload.corePayload.destinationAddress?.proposalAddress)
                // A null destination gives the literal string "null" here rather than an empty
                // value.
                addParameter("destination_lat", statePayload.corePayload.destinationLatLng?.lat.toString())
                addParameter("destination_long", statePayload.corePayload.destinationLatLng?.lng.toString())
                // Falls back to "-1" when the repository is missing, no polygon matches, or the
                // polygon id is null; for example, a destination outside every polygon logs "-1".
                addParameter("destination_polyogn_id", RepositoriesContainer.getInstance().polygonsRepository?.getPolygonByLocation(LatLngConverter.convert(statePayload.corePayload.destinationLatLng), true)?.id?.toString() ?: "-1")
                // Only a favorite-type suggestion is mapped: a favorite of type 1 gives "Work",
                // type 5 gives "N/A", and a plain search result gives "N/A" without its type being
                // read.
                addParameter("dropoff_favorites_type", if (SuggestionType.SUGGESTION_TYPE_FAVORITE_ELEMENT == statePayload.corePayload?.selectedDestinationSuggestion?.suggestionType) {
                    when (statePayload.corePayload?.selectedDestinationSuggestion?.serializableFavorite?.type) {
                        0 -> "Other"
                        1 -> "Work"
                        2 -> "Home"
                        else -> "N/A"
                    }
                } else "N/A")

                // Fixed value in lowercase "true", unlike the capitalised "True"/"False" flags
                // above.
                addParameter("lp_ab_dropoff_eta_enabled", "true")

                addParameter("origin_address", statePayload.corePayload.originAddress?.proposalAddress)
                addParameter("origin_lat", statePayload.corePayload.originLatLng?.lat.toString())
                addParameter("origin_long", statePayload.corePayload.originLatLng?.lng.toString())
                // Unlike the destination, there is no second lookup with false later, so this
                // stays the only origin polygon entry.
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
                statePayload.corePayload.destinationLatLng?.let { destinationLatlng ->
                    RepositoriesContainer.getInstance().polygonsRepository?.getPolygonByLocation(
                        LatLngConverter.convert(destinationLatlng), false
                    )?.let {
                        // Second write of destination_polyogn_id, made with false instead of true
                        // as the last argument; it happens only when a destination exists and this
                        // lookup finds a polygon.
                        addParameter("destination_polyogn_id", it.id.toString())
                    }
                }


                // When no drop-off location type is recorded, APPROXIMATE is used, and the enum
                // constant name is logged.
                addParameter("google_location_type", (AddressLocationTypes.getInstance().getLocationType2(AddressType.DROPOFF) ?: Geometry.GoogleLocationType.APPROXIMATE).name)

                // Shared booking-flow parameters are added last, after every proposal-specific
                // key.
                toAnalyticsParams().forEach { (key, value) ->
                    addParameter(key, value)
                }
            }
        }
    }
    override fun getType(): String = MParticle.EventType.Transaction.toString()
    /**
     * The same name is returned for every listed event, success or error, whatever the state and
     * event.
     */
    override fun getName(previousState: State<*>, event: Event<*>): String? {
        return "requested ride - set pickup and drop off"
    }
}
