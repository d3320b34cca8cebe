/*
 * Fits the map camera to the rider's last known position, the stored multileg polyline and the
 * live vehicle position, then dispatches the route-zoom event to the state machine. The polyline
 * comes from the repository and the vehicle position from the ETA marker live data, both read at
 * call time, so the camera reflects whatever is stored at that moment.
 */
package via.rider.usecases.booking

import via.rider.frontend.entity.location.LatLng
import via.rider.repository.MultilegPolylineRepository
import via.rider.statemachine.StateMachineHolder
import via.rider.statemachine.events.proposal.ClickMultiLegZoomButtonRouteEvent
import via.rider.viewmodel.ProposalMapViewModel
import via.rider.viewmodel.PublicTransportVehicleLiveRouteViewModel
import via.statemachine.Event

/**
 * Zoom the map to the route: user location + route polyline points + vehicle location (if available).
 */
class RouteZoomUseCase(
    private val stateMachine: StateMachineHolder,
    private val bookingMarkersViewModel: ProposalMapViewModel,
    private val publicTransportVehicleLiveRouteViewModel: PublicTransportVehicleLiveRouteViewModel,
    private val multiLegPolylineRepository: MultilegPolylineRepository
) {

    fun zoomToRoute(lastKnownLocation: LatLng) {
        // Null when the repository holds no polyline.
        val polyline = multiLegPolylineRepository.getPolyline()?.points
        val shuttleLocation = publicTransportVehicleLiveRouteViewModel.etaMarkerData.value?.vehicleLocation
        val points = mutableListOf(lastKnownLocation)
        // The vehicle position is added only together with a polyline; with no polyline the camera
        // fits the rider position alone, even if a vehicle position is known.
        if (polyline != null) {
            points.addAll(polyline)
            shuttleLocation?.let { points.add(it) }
        }
        bookingMarkersViewModel.fitCameraToPoints(points)
        // Dispatched after the camera fit in every case.
        stateMachine.dispatch(
            Event.Builder(ClickMultiLegZoomButtonRouteEvent::class.java)
        )
    }
}
