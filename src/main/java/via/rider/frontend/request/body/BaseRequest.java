/*
 * Holds the three shared body fields, fixed at construction with no setters, and exposes them
 * through getters that Jackson writes under "whos_asking", "city_id" and "client_details".
 * Subclasses pass the values up through the protected constructor and add their own properties
 * beside these.
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientDetails;

/**
 * The older form of the common body fields ("whos_asking", "city_id", "client_details"), taking the
 * client details as {@link ClientDetails}. Unlike BaseRequestBody it leaves "supported_features" to
 * the subclass.
 */
public abstract class BaseRequest {
    private final WhoAmI whosAsking;
    private final Long cityId;
    private final ClientDetails clientDetails;

    /**
     * The values are stored exactly as given, with no null checks, so any of the three may be null
     * and is returned by its getter as null.
     */
    protected BaseRequest(WhoAmI whosAsking, Long cityId, ClientDetails clientDetails) {
        this.whosAsking = whosAsking;
        this.cityId = cityId;
        this.clientDetails = clientDetails;
    }

    @JsonProperty("whos_asking")
    public WhoAmI getWhosAsking() {
        return whosAsking;
    }

    @JsonProperty("city_id")
    public Long getCityId() {
        return cityId;
    }

    @JsonProperty("client_details")
    public ClientDetails getClientDetails() {
        return clientDetails;
    }
}
