/*
 * Jackson parses both the response and its lines, ignoring unknown keys. Both are Serializable, so
 * a whole breakdown can be Java-serialized together.
 */
package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable
import via.rider.infra.frontend.response.BaseResponse

/**
 * How a proposal's price is made up, one line per part; [pricingBreakdown] is null when the server
 * has no breakdown for the proposal.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class PriceBreakdownResponse(
    @JsonProperty("uuid") val uuid: String? = null,
    @JsonProperty("pricing_breakdown") val pricingBreakdown: List<Line>? = null,
) : BaseResponse(uuid), Serializable {

    /**
     * One row of the breakdown. price is kept as the string the server sent; nothing here parses
     * or formats it.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class Line(
        @JsonProperty("title") val title: String? = null,
        @JsonProperty("price") val price: String? = null,
    ) : Serializable
}
