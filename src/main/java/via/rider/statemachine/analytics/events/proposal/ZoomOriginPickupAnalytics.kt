/*
 * Handles the origin-pickup zoom button click on the proposal screen on top of
 * ProposalZoomClickAnalytics. It chooses a zoom mode from the proposal state: "origin" for shared
 * taxi, "pickup" when the selected proposal's pickup is under 20 meters' walk, and "origin-pickup"
 * otherwise. The same decision is computed both in getZoomMode and in addAnalyticsParams.
 */
package via.rider.statemachine.analytics.events.proposal

import via.rider.frontend.entity.ride.ProposalContainer
import via.rider.frontend.entity.ride.RideSupplier
import via.rider.statemachine.events.proposal.ClickProposalZoomButtonOriginPickupEvent
import via.rider.statemachine.states.proposal.ProposalState
import via.statemachine.State
import via.statemachine.annotations.AutoEventAnalytics

@AutoEventAnalytics(events = [ClickProposalZoomButtonOriginPickupEvent::class])
class ZoomOriginPickupAnalytics: ProposalZoomClickAnalytics<ClickProposalZoomButtonOriginPickupEvent>() {

    /**
     * The comparison is strict, and an unknown distance counts as not within range. With a limit
     * of 20, a distance of 15 gives true, while 20 or null give false.
     */
    private fun isPickupWithinWalkingDistance(selectedProposal: ProposalContainer?, walkingDistance: Int): Boolean {
        val distance = selectedProposal?.proposal?.rideInfo?.pickup?.walkingDistanceInMeters
        return distance != null && distance < walkingDistance

    }

    override fun addAnalyticsParams(
        previousState: State<*>,
        event: ClickProposalZoomButtonOriginPickupEvent
    ) {
        // The base parameters are added first, and the explicit zoom_mode follows them.
        super.addAnalyticsParams(previousState, event)
        if (previousState is ProposalState) {
            val payload = previousState.payload
            if (payload != null) {
                val selectedProposal = payload.selectedProposalContainer
                val supplier = payload.proposalResponse?.rideSupplier
                val zoomMode = when {
                    // Shared taxi takes precedence over the walking-distance check. A shared-taxi
                    // proposal with a 5 meter pickup still yields "origin".
                    supplier == RideSupplier.SHARED_TAXI -> {
                        "origin"
                    }
                    // A pickup of 19 meters or less yields "pickup"; a pickup of 20 meters or
                    // more, or with no distance, falls through to "origin-pickup".
                    isPickupWithinWalkingDistance(selectedProposal, 20) -> "pickup"
                    else -> "origin-pickup"
                }
                addParameter("zoom_mode", zoomMode)
            }
        }
    }

    /**
     * This returns null only when the proposal state has no payload; otherwise it returns one of
     * the three modes, in the same order as addAnalyticsParams.
     */
    override fun getZoomMode(previousState: State<*>): String? {
        val payload = (previousState as ProposalState).payload
        payload?.let {
            val selectedProposal = payload.selectedProposalContainer
            val supplier = payload.proposalResponse?.rideSupplier
            return when {
                supplier == RideSupplier.SHARED_TAXI -> {
                    "origin"
                }
                isPickupWithinWalkingDistance(selectedProposal, 20) -> "pickup"
                else -> "origin-pickup"
            }
        }
        return null
    }
}
