/*
 * Builds the shared core analytics map from a ride request's payload: coordinates, passenger
 * count, a request type classed from polygons, the city, and remaining ride credit. The
 * LinkedHashMap keeps keys in insertion order. Lookups go through the repositories singleton on
 * each call.
 */
package via.rider.statemachine.analytics

import com.google.maps.android.PolyUtil
import via.rider.repository.repository.RepositoriesContainer
import via.rider.statemachine.payload.CorePayload
import via.rider.util.LatLngConverter

interface CorePayloadAnalytics {
    fun getCorePayloadMap(corePayload: CorePayload): Map<String, String> {
        val map = LinkedHashMap<String, String>()

        //request analytics core parameters
        map.put("origin_lat", corePayload.originLatLng?.lat.toString())

        map.put("origin_long", corePayload.originLatLng?.lng.toString())

        map.put("destination_lat", corePayload.destinationLatLng?.lat.toString())

        map.put("destination_long", corePayload.destinationLatLng?.lng.toString())

        map.put("n_passengers", corePayload.getPassengersCount().toString())

        val originSelectedPolygon = RepositoriesContainer.getInstance().polygonsRepository?.getPolygonByLocation(LatLngConverter.toLocation(corePayload.originLatLng), true)

        // Branches are tried in order. A manual whitelist choice at the origin wins over one at
        // the destination. The pickup polygon's bounds are checked only when neither is set.
        var requestType = when {
            corePayload.originManuallySelectedPolygon?.isManualWhitelistSelection == true -> "From airport"
            corePayload.destinationManuallySelectedPolygon?.isManualWhitelistSelection == true -> "To airport"
            originSelectedPolygon != null -> {
                if (PolyUtil.containsLocation(corePayload.destinationLatLng?.googleStyleLatLng, originSelectedPolygon.googleTypLatLngList, false)) {
                    "In city" //In city means the policy covers destination and origin
                } else {
                    "Other"
                }
            }
            else -> "Other"
        }
        map.put("request_type", requestType)

        map.put("city_id", (RepositoriesContainer.getInstance().cityRepository?.city?.cityId).toString())

        // remaining ride credit
        RepositoriesContainer.getInstance().responseManager?.getAccountResponse()?.apply {
            map.put("credit_remaining", this.riderAccount?.accountBalance?.balanceRideCredit.toString())
        }
        
        return map
    }
}
