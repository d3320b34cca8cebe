/*
 * Holds the server's city lookup result. Jackson builds it through the annotated constructor, and
 * the annotated getters write it back under the same two keys.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.location.City;
import via.rider.infra.frontend.response.BaseResponse;

/** The city that contains the asked location; null when the location is in no served city. */
public class GetCityResponse extends BaseResponse {
    private final String uuid;
    /**
     * Null when the JSON has no city_info key.
     */
    private final City cityInfo;

    @JsonCreator
    public GetCityResponse(@JsonProperty("uuid") String uuid, @JsonProperty("city_info") City cityInfo) {
        // The uuid goes both to the base response and to this class's own field, which getUuid
        // returns.
        super(uuid);
        this.uuid = uuid;
        this.cityInfo = cityInfo;
    }

    @JsonProperty("uuid")
    public String getUuid() {
        return uuid;
    }

    @JsonProperty("city_info")
    public City getCityInfo() {
        return cityInfo;
    }
}
