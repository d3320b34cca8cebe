/*
 * Reads a proposal's drop-off time texts from JSON. Both constructor parameters default to null,
 * so a bare DoEtaInfo() can stand in when the server sends nothing.
 */
package via.rider.frontend.entity.ride

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/**
 * A proposal's drop-off time texts, each under a name (the A/B test picks which one shows), and
 * whether the drop-off time was predicted by the server's algorithm.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class DoEtaInfo @JsonCreator constructor(
    @JsonProperty("do_eta_texts") doEtaTexts: List<DoEtaText>? = null,
    @JsonProperty("is_do_eta_predicated_by_algo") val isDoEtaPredicatedByAlgo: Boolean? = null
) : Serializable {

    /**
     * A null from the server becomes an empty list, so callers can iterate without a null check.
     */
    val doEtaTexts: List<DoEtaText> = doEtaTexts ?: emptyList()

    /** One named drop-off time text. */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class DoEtaText @JsonCreator constructor(
        @JsonProperty("name") val name: String?,
        @JsonProperty("text") val text: String?
    ) : Serializable
}
