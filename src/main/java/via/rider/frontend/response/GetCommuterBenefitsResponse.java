/*
 * Holds the commuter-benefit card prefixes sent by the server. Jackson builds it through the
 * annotated constructor and skips unknown keys, and the getter turns an absent list into an empty
 * one.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.List;

import via.rider.infra.frontend.response.BaseResponse;

/** The card number prefixes (BINs) of commuter-benefit cards accepted in the city. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetCommuterBenefitsResponse extends BaseResponse {
    private final String uuid;
    /**
     * Stored exactly as Jackson gives it and may be null. Only getCBBins substitutes an empty
     * list.
     */
    private final List<String> cbBins;

    @JsonCreator
    public GetCommuterBenefitsResponse(@JsonProperty("uuid") String uuid, @JsonProperty("cb_bins") List<String> cbBins) {
        super(uuid);
        this.uuid = uuid;
        this.cbBins = cbBins;
    }

    /**
     * Returns the same uuid that was also passed to the base response.
     */
    @JsonProperty("uuid")
    public String getUuid() { return uuid; }

    /** Never null: no list means no commuter-benefit cards. */
    @JsonProperty("cb_bins")
    public List<String> getCBBins() { return cbBins != null ? cbBins : Collections.emptyList(); }
}
