/*
 * Re-shows the vehicle marker each time the observed lifecycle resumes, passing the view model's
 * current ETA marker data; a null value makes the controller remove the marker.
 */
package via.rider.controllers.googlemap

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import via.rider.viewmodel.PublicTransportVehicleLiveRouteViewModel

class PublicTransportVehicleLiveRouteControllerLifecycleObserver(
    private val viewModel: PublicTransportVehicleLiveRouteViewModel,
    private val controller: PublicTransportVehicleLiveRouteMapController
) : LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        controller.showVehicle(viewModel.etaMarkerData.value)
    }

}
