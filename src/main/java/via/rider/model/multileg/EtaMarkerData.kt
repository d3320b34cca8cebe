/*
 * Holds what one ETA marker shows: vehicle data freshness, ETA and update texts, location and line
 * colour.
 */
package via.rider.model.multileg

import via.rider.frontend.entity.location.LatLng

data class EtaMarkerData(

    val vehicleLiveDataState: VehicleLiveDataState,
    val latestEta: String,
    val lastUpdated: String,
    val vehicleLocation: LatLng,
    val lineColor: Int
)
