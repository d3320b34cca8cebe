/*
 * Turns the live position of a public-transport vehicle heading to pickup into observable marker
 * and route values, and answers data-binding getters from them. updateVehicleLiveData reads the
 * first live-data entry of a MultiLeg and sets etaMarkerData and vehicleToPickupRoute together,
 * and clearEtaData nulls both. Every binding getter reads etaMarkerData's current value, so it
 * reflects only the last update. Live versus stale status drives the ETA colour, the live icon and
 * the bubble visibility.
 */
package via.rider.viewmodel

import android.app.Application
import android.view.View
import androidx.lifecycle.MutableLiveData
import maacom.saptco.R
import via.rider.frontend.entity.directions.MultiLeg
import via.rider.frontend.entity.directions.VehicleLiveData
import via.rider.frontend.entity.location.LatLng
import via.rider.model.multileg.EtaMarkerData
import via.rider.model.multileg.VehicleLiveDataState
import via.rider.statemachine.states.BaseRiderTripState
import via.rider.util.RelativeDateTimeUtils
import via.rider.util.parseColorOrDefault

/**
 * ViewModel responsible solely for Public Transport Vehicle Live Data.
 * This ViewModel handles all operations related to vehicle tracking, ETA, and live vehicle route
 * on the main screen during pickup for public transport vehicles.
 *
 * Path: via/rider/viewmodel/PublicTransportVehicleLiveRouteViewModel.kt
 */
class PublicTransportVehicleLiveRouteViewModel(
    application: Application
) : ViaRiderStateMachineViewModel<BaseRiderTripState<*>>(application) {

    // LiveData properties for vehicle ETA and tracking
    val etaMarkerData: MutableLiveData<EtaMarkerData?> by lazy { MutableLiveData() }
    /**
     * Set only by onMapZoomChanged, and none of the binding getters below read it.
     */
    val showEtaBubble: MutableLiveData<Boolean> by lazy { MutableLiveData() }
    val vehicleToPickupRoute: MutableLiveData<List<LatLng>?> by lazy { MutableLiveData() }

    /**
     * Updates vehicle live data from MultiLeg during pickup for public transport vehicles
     */
    fun updateVehicleLiveData(
        multiLeg: MultiLeg?
    ) {
        // Only the first vehicle entry is used. An empty list or a null leg gives null here, and
        // both values are then cleared.
        val vehicleLiveData = multiLeg?.vehicleLiveData?.firstOrNull()

        etaMarkerData.value = buildEtaMarker(multiLeg, vehicleLiveData)
        vehicleToPickupRoute.value = buildPickupRoute(vehicleLiveData)
    }

    fun onMapZoomChanged(zoomLevel: Float) {
        // The threshold is inclusive: zoom 13.0 gives true, while 12.9 gives false.
        showEtaBubble.value = zoomLevel >= 13f
    }

    fun clearEtaData() {
        etaMarkerData.value = null
        vehicleToPickupRoute.value = null
    }

    // ==================== Helper functions ====================

    private fun buildEtaMarker(
        multiLeg: MultiLeg?,
        vehicleLiveData: VehicleLiveData?
    ): EtaMarkerData? {
        if (multiLeg == null) return null

        val liveData = vehicleLiveData
        val location = liveData?.vanCurrentLocation
        // Any missing piece from here down to the van coordinate drops the whole marker rather
        // than showing a partial one.
        if (liveData == null || location == null) return null

        val pickupEtaTimestamp = liveData.pickupEtaTimestamp ?: return null
        val vanCoordinate = location.vanLocation ?: return null

        // A null isRealTime counts as stale, the same as false.
        val vehicleLiveState = if (liveData.isRealTime == true) {
            VehicleLiveDataState.Live
        } else {
            VehicleLiveDataState.Stale
        }

        val context = getApplication<Application>()
        val sharedFormat = RelativeDateTimeUtils.TimeFormat.Short
        val sharedMinutesFormat = RelativeDateTimeUtils.MinutesFormat.Min

        // Timestamps are multiplied by 1000, so they are treated as seconds and passed on as
        // milliseconds: 90 becomes 90000.
        val formattedEta = RelativeDateTimeUtils.formatRelativeTimeFull(
            context = context,
            time = pickupEtaTimestamp * 1000L,
            timeFormat = sharedFormat,
            minutesFormat = sharedMinutesFormat,
            minutesFormatThreshold = 2
        )

        // A missing last-update time leaves the label empty but keeps the marker.
        val formattedLastUpdated = location.lastUpdateTimestamp?.let {
            RelativeDateTimeUtils.formatRelativeTimeFull(
                context = context,
                time = it * 1000L,
                timeFormat = sharedFormat,
                minutesFormat = sharedMinutesFormat
            )
        } ?: ""

        return EtaMarkerData(
            vehicleLiveDataState = vehicleLiveState,
            latestEta = formattedEta,
            lastUpdated = formattedLastUpdated,
            vehicleLocation = vanCoordinate,
            lineColor = parseColorOrDefault(context, multiLeg.lineColor),
        )
    }

    /**
     * Returns the vehicle's polyline to pickup as it is, or null when there is no entry or no
     * polyline.
     */
    private fun buildPickupRoute(vehicleLiveData: VehicleLiveData?): List<LatLng>? {
        val liveData = vehicleLiveData
        val route = liveData?.polylineToPickup
        return route
    }

    // ==================== DataBinding Helpers ====================

    fun getEtaMarkerVisibility(): Int {
        return if (etaMarkerData.value == null) View.GONE else View.VISIBLE
    }

    /**
     * Null when no marker is set, like getEtaLabel.
     */
    fun getEtaText(): String? {
        val etaData = etaMarkerData.value
        val latestEta = etaData?.latestEta
        return latestEta
    }

    fun getEtaTextColor(): Int {
        val appContext = getApplication<Application>()
        val etaData = etaMarkerData.value
        // A null marker is not Live, so it falls to the grey colour.
        val isLive = etaData?.vehicleLiveDataState == VehicleLiveDataState.Live
        return if (isLive) {
            appContext.getColor(R.color.color_variations_positive50)
        } else {
            appContext.getColor(R.color.color_grey60)
        }
    }

    fun getEtaLabel(): String? {
        val etaData = etaMarkerData.value
        val lastUpdated = etaData?.lastUpdated
        return lastUpdated
    }

    fun getEtaBubbleVisibility(): Int {
        val etaData = etaMarkerData.value
        // Shown only for stale data. A null marker or live data hides it, regardless of zoom.
        val showBubble = etaData?.vehicleLiveDataState == VehicleLiveDataState.Stale
        return if (showBubble) View.VISIBLE else View.GONE
    }

    fun getLiveIconResource(): Int {
        val etaData = etaMarkerData.value
        // A null marker or stale data both pick the grey icon.
        return if (etaData?.vehicleLiveDataState == VehicleLiveDataState.Live) {
            R.drawable.ic_live_green
        } else {
            R.drawable.ic_live_grey
        }
    }
}
