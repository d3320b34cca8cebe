package via.rider.frontend.request.body

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.entity.location.LatLng

/** A heartbeat: where the rider is, the proposal it waits on, and whether the app is in front. */
class HeartBeatRequestBody @JsonCreator constructor(
    @JsonProperty("whos_asking") whosAsking: WhoAmI?,
    @JsonProperty("city_id") cityId: Long?,
    @JsonProperty("client_details") clientInfo: ClientInfo?,
    @get:JsonProperty("location") @param:JsonProperty("location") val location: LatLng?,
    @get:JsonProperty("proposal_id") @param:JsonProperty("proposal_id") val proposalId: Long?,
    @get:JsonProperty("is_foreground") @param:JsonProperty("is_foreground") val isForeground: Boolean,
    @get:JsonProperty("is_retry") @param:JsonProperty("is_retry") val isRetry: Boolean
) : BaseRequestBody(whosAsking, cityId, clientInfo)
