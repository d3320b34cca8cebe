/*
 * Carries the raw POI maps under the uuid and trims its text form.
 */
package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.infra.frontend.response.BaseResponse

/**
 * The points of interest near the asked location. Each POI is kept as its JSON object; the POI
 * repository turns them into its own entities.
 */
class GetPoiResponse @JsonCreator constructor(
    @JsonProperty("uuid") @get:JsonProperty("uuid") val uuid: String?,
    @JsonProperty("pois") @get:JsonProperty("pois") val pois: List<Map<String, Any?>>?
) : BaseResponse(uuid) {
    /**
     * Prints only the POI count, 0 when the list is null, instead of every map.
     */
    override fun toString(): String = "GetPoiResponse(uuid=$uuid, pois=${pois?.size ?: 0})"
}
