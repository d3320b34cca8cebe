package via.rider.frontend.request.body

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.entity.location.LatLng

/**
 * Asks for the departures from a station after a time (seconds since the epoch), with the
 * rider's walk to the station, the trip's two ends and whether the station is the trip's origin.
 */
class PublicTransportTimetableRequestBody(
    whosAsking: WhoAmI?,
    cityId: Long?,
    clientDetails: ClientInfo?,
    @get:JsonProperty("poi_id") val poiId: String?,
    @get:JsonProperty("origin") val origin: LatLng?,
    @get:JsonProperty("destination") val destination: LatLng?,
    @get:JsonProperty("timestamp") val timestamp: Long?,
    @get:JsonProperty("walking_time_to_wlp") val walkingTimeToWlp: Long?,
    @get:JsonProperty("is_origin") val isOrigin: Boolean
) : BaseRequestBody(whosAsking, cityId, clientDetails)
