/*
 * Frames the map camera around the rider's last known position and, when the last multileg
 * proposal has a leg with stops, that leg's first stop, then dispatches the multileg location-zoom
 * event to the state machine. The proposal is read from the route view model's live data at call
 * time. When no proposal or no stop is found, the camera fits only the rider position.
 */
package via.rider.usecases.booking

import via.rider.activities.multileg.MultilegRouteViewModel
import via.rider.frontend.entity.location.LatLng
import via.rider.frontend.response.MultilegProposalResponse
import via.rider.statemachine.StateMachineHolder
import via.rider.statemachine.events.proposal.ClickMultiLegZoomButtonLocationEvent
import via.rider.viewmodel.ProposalMapViewModel
import via.statemachine.Event

/**
 * Zoom the map to the multileg proposal: user location + first stop of the first leg that has stops.
 */
class MultilegZoomUseCase(
    private val stateMachine: StateMachineHolder,
    private val bookingMarkersViewModel: ProposalMapViewModel,
    private val multiLegRouteViewModel: MultilegRouteViewModel
) {

    fun zoomToMultilegProposal(lastKnownLocation: LatLng) {
        // A null live-data value leaves the proposal null, so the pickup lookup below yields null.
        val proposal = multiLegRouteViewModel.getLastProposalResponseLiveData().value as MultilegProposalResponse?
        val firstPickupLocation: LatLng? = proposal?.legs
            ?.firstOrNull { it?.stops?.isNotEmpty() == true }
            ?.stops?.firstOrNull()
            ?.location
        // The rider position always comes first, so the list is never empty.
        val points = mutableListOf(lastKnownLocation)
        firstPickupLocation?.let { points.add(it) }
        bookingMarkersViewModel.fitCameraToPoints(points)
        // Dispatched after the camera fit in every case, whether or not a pickup was found.
        stateMachine.dispatch(
            Event.Builder(ClickMultiLegZoomButtonLocationEvent::class.java)
        )
    }
}
