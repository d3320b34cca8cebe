/*
 * Request body for an intermodal second leg that sends the base identity fields plus a fixed
 * supported-features list.
 */
package via.rider.frontend.request.body

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo

class IntermodalSecondLegRequestBody @JsonCreator constructor(
        @JsonProperty(value = "whos_asking") whosAsking: WhoAmI?,
        @JsonProperty(value = "city_id") cityId: Long?,
        @JsonProperty(value = "client_details") clientInfo: ClientInfo?
        ) : BaseRequestBody(whosAsking, cityId, clientInfo) {
    /**
     * Runs after the BaseRequestBody constructor, so it overwrites supportedFeatures with the
     * single INTERMODAL_SECOND_LEG flag.
     */
    init {
        supportedFeatures = listOf("INTERMODAL_SECOND_LEG")
    }
}
