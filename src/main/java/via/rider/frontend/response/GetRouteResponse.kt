package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.ride.RoutePoint
import via.rider.frontend.entity.ride.StopPointInfo
import via.rider.infra.frontend.response.BaseResponse

/**
 * The route of the rider's current ride: its points in order, its stops, and how near (metres)
 * the vehicle must be to a stop for the stop to be pointed out.
 */
class GetRouteResponse @JsonCreator constructor(
    @JsonProperty("uuid") val uuid: String?,
    @JsonProperty("route_points") val routePoints: List<RoutePoint>?,
    @JsonProperty("stop_points") val stopPoints: List<StopPointInfo>?,
    @JsonProperty("notify_distance") val notifyDistance: Int
) : BaseResponse(uuid)
