package via.rider.frontend.request.body

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.entity.location.LatLng

/** Asks which city contains the location; city_id is the city the client is in now. */
class GetCityRequestBody(
    whosAsking: WhoAmI?,
    cityId: Long?,
    clientDetails: ClientInfo?,
    @get:JsonProperty("location") val location: LatLng?
) : BaseRequestBody(whosAsking, cityId, clientDetails)
