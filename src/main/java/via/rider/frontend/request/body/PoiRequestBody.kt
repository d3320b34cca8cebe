package via.rider.frontend.request.body

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.entity.location.LatLng

/** Asks for the points of interest of the given types near the location. */
class PoiRequestBody(
    whosAsking: WhoAmI?,
    cityId: Long?,
    clientDetails: ClientInfo?,
    @get:JsonProperty("poi_types") val poiTypes: List<String>?,
    @get:JsonProperty("location") val location: LatLng?
) : BaseRequestBody(whosAsking, cityId, clientDetails)
