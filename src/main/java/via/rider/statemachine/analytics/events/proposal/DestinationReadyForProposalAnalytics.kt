/*
 * Builds the "Request ride" transaction analytics event fired when a destination is ready for a
 * proposal, reading everything from the idle state that preceded it. It reports whether each of
 * origin and destination is a saved favorite, whether the origin lies only in an ST zone according
 * to the polygons repository, and a fixed Via ride supplier. It then merges in the core payload
 * map and the booking-flow parameters. When the previous state is not an idle state carrying an
 * IdleStatePayload, no parameters are added.
 */
package via.rider.statemachine.analytics.events.proposal

import com.mparticle.MParticle
import via.rider.frontend.entity.ride.RideSupplier
import via.rider.repository.repository.RepositoriesContainer
import via.rider.statemachine.analytics.BookingFlowAnalytics
import via.rider.statemachine.analytics.CorePayloadAnalytics
import via.rider.statemachine.events.idle.DestinationIsReadyForProposalEvent
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.IdleState
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog
import via.statemachine.annotations.AutoEventAnalytics

@AutoEventAnalytics(events = [DestinationIsReadyForProposalEvent::class])
open class DestinationReadyForProposalAnalytics : EventAnalyticsLog<DestinationIsReadyForProposalEvent>(), CorePayloadAnalytics, BookingFlowAnalytics {

    /**
     * A missing favorite is reported as "N/A" rather than left out, so the parameter is always
     * present whenever the payload is read.
     */
    private fun getDestinationFavoriteLabel(payload: IdleStatePayload) : String {
        return payload.destinationFavorite?.name ?: "N/A"
    }

    private fun getOriginFavoriteLabel(payload: IdleStatePayload) : String {
        return payload.originFavorite?.name ?: "N/A"
    }

    /**
     * The safe casts make this a no-op for any other state or payload type, so the event is then
     * logged with only its name and type.
     */
    override fun addAnalyticsParams(
        previousState: State<*>,
        event: DestinationIsReadyForProposalEvent
    ) {
        ((previousState as? IdleState<*>)?.payload as? IdleStatePayload)?.let { idleStatePayload ->
            addParameter("origin_favorite_label", getOriginFavoriteLabel(idleStatePayload))
            addParameter("destination_favorite_label", getDestinationFavoriteLabel(idleStatePayload))

            // A missing polygons repository or a null origin resolve to false through the elvis
            // operator, so the flag defaults to "False".
            val isInStZoneOnly = RepositoriesContainer.getInstance().polygonsRepository?.isLocationInStZoneOnly(
                idleStatePayload.originLatLng?.googleStyleLatLng) ?: false
            addParameter("is_taxi_only", if (isInStZoneOnly) "True" else "False")
            // This path is never deeplink-driven, and ProposalDeeplinkAnalytics sends "True" for
            // the same key.
            addParameter("is_generated_by_deeplink", "False")
            getCorePayloadMap(idleStatePayload.corePayload).forEach { (k, v) -> addParameter(k, v) }

            addParameter("ride_supplier", RideSupplier.VIA.toString())
            // The booking-flow parameters are added last here, after the core payload and
            // supplier.
            toAnalyticsParams().forEach { (k, v) -> addParameter(k, v) }

        }
    }

    override fun getType(): String = MParticle.EventType.Transaction.toString()

    override fun getName(
        previousState: State<*>,
        event: DestinationIsReadyForProposalEvent
    ): String = "Request ride"
}
