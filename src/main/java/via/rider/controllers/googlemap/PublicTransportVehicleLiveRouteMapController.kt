/*
 * Draws a live public transport vehicle on the map from view model state. ETA marker data places
 * or moves a vehicle marker, and a boolean flag shows or hides its info window. A
 * vehicle-to-pickup route is drawn as a translucent polyline in the line colour. The constructor
 * wires all LiveData observers plus a lifecycle observer that redraws the vehicle on resume, and
 * it feeds map zoom changes back into the view model. Once a marker exists, later data animates it
 * rather than recreating it.
 */
package via.rider.controllers.googlemap

import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.ColorUtils
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import java.lang.ref.WeakReference
import maacom.saptco.R
import via.rider.components.map.LiveEtaBubbleView
import via.rider.model.multileg.EtaMarkerData
import via.rider.viewmodel.PublicTransportVehicleLiveRouteViewModel

class PublicTransportVehicleLiveRouteMapController (
    activity: AppCompatActivity, googleMap: GoogleMap,
    googleMapController: RideMapController, private val vehicleViewModel: PublicTransportVehicleLiveRouteViewModel
) : BaseMapController(activity, googleMap) {
    /**
     * showVehicle reads the activity and map through these weak references: a cleared activity
     * makes it return early, and a cleared map skips adding the marker.
     */
    private val activityRef = WeakReference(activity)
    private val googleMapRef = WeakReference(googleMap)

    private var vehicleMarker: Marker? = null
    var infoWindow: LiveEtaBubbleView? = null

    /**
     * Movement of an existing marker is delegated to the ride map controller's marker controller.
     */
    private val markerAnimation = googleMapController.rideMarkerController
    private val lifecycleObserver = PublicTransportVehicleLiveRouteControllerLifecycleObserver(vehicleViewModel, this)
    private val markerIconFactory = VehicleMarkerIconFactory(activity)
    private var routePolyline: Polyline? = null

    init {
        activity.lifecycle.run {
            addObserver(lifecycleObserver)
        }

        // Observers are bound to the activity's lifecycle, so LiveData stops delivering to them
        // once the activity is destroyed.
        googleMapController.vanController.zoomLiveData.observe(activity) {
            vehicleViewModel.onMapZoomChanged(it)
        }

        vehicleViewModel.etaMarkerData.observe(activity) {
            showVehicle(it)
        }

        vehicleViewModel.showEtaBubble.observe(activity) { showEtaBubble ->
            setInfoWindowVisible(showEtaBubble)
        }

        // The previous polyline is always removed first, so a null route or missing ETA data
        // leaves no route on the map.
        vehicleViewModel.vehicleToPickupRoute.observe(activity) { route ->
            routePolyline?.remove()
            routePolyline = null

            val etaData = vehicleViewModel.etaMarkerData.value ?: return@observe
            route ?: return@observe

            // The route is coloured with the ETA line colour at alpha 102 of 255, roughly 40%
            // opacity.
            routePolyline = googleMap.addPolyline(
                PolylineOptions()
                    .addAll(route.map { it.googleStyleLatLng })
                    .color(ColorUtils.setAlphaComponent(etaData.lineColor, 102))
                    .width(activity.resources.getDimension(R.dimen.polyline_width))
            )
        }
    }

    val vehicleMarkerId: String?
        get() = vehicleMarker?.id

    /**
     * Does nothing while no marker exists.
     */
    private fun setInfoWindowVisible(show: Boolean) {
        if (show) {
            vehicleMarker?.showInfoWindow()
        } else {
            vehicleMarker?.hideInfoWindow()
        }
    }

    private fun removeVehicleMarker() {
        vehicleMarker?.remove()
        vehicleMarker = null
    }

    /**
     * Null data removes the marker. Otherwise each call builds a new LiveEtaBubbleView. The first
     * data adds a centre-anchored marker, and later data re-tints the existing marker's icon and
     * animates it with a 12000 ms duration and no rotation or listener.
     */
    fun showVehicle(etaData: EtaMarkerData?) {
        if (etaData == null) {
            removeVehicleMarker()
        } else {
            val activity = activityRef.get() ?: return
            infoWindow = LiveEtaBubbleView(activity, vehicleViewModel)
            val marker = vehicleMarker
            if (marker == null) {
                // If the map reference has been cleared, vehicleMarker stays null and the next
                // call tries to add the marker again.
                vehicleMarker = googleMapRef.get()?.addMarker(
                    MarkerOptions()
                        .position(etaData.vehicleLocation.googleStyleLatLng)
                        .icon(markerIconFactory.createIcon(etaData.vehicleLiveDataState, etaData.lineColor))
                        .anchor(0.5f, 0.5f)
                )
            } else {
                marker.setIcon(markerIconFactory.createIcon(etaData.vehicleLiveDataState, etaData.lineColor))
                markerAnimation.animateMarker(
                    marker, etaData.vehicleLocation.googleStyleLatLng,
                    false,
                    12000,
                    null
                )
            }

            // Reapplied after every update so a newly added marker picks up the current bubble
            // visibility; an unset value leaves visibility as it is.
            vehicleViewModel.showEtaBubble.value?.let {
                setInfoWindowVisible(it)
            }
        }
    }
}
