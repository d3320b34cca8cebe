/*
 * Writes the shared header fields from read-only properties through annotated getters. Only
 * supportedFeatures stays mutable, so a caller can set it on any subclass body after building it.
 */
package via.rider.frontend.request.body

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo

/**
 * Fields every request body to the rider server carries: who is asking, the city, the client
 * details, and optionally the features this client supports for the call (left out when null).
 */
open class BaseRequestBody(
    @get:JsonProperty("whos_asking") val whosAsking: WhoAmI?,
    @get:JsonProperty("city_id") val cityId: Long?,
    @get:JsonProperty("client_details") val clientDetails: ClientInfo?
) {
    /**
     * This is null by default, so the NON_NULL rule on the getter drops the key until a list is
     * set. An empty list is not null and is still written.
     */
    @get:JsonProperty("supported_features")
    @set:JsonProperty("supported_features")
    @get:JsonInclude(JsonInclude.Include.NON_NULL)
    var supportedFeatures: List<String>? = null
}
