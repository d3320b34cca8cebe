/*
 * Pairs an optional location with whether it is the current stop.
 */
package via.rider.frontend.entity.ride

import via.rider.frontend.entity.location.LatLng

data class StationData(val location: LatLng?, val isCurrentStop: Boolean)
