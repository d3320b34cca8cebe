/*
 * Request body that carries an origin, a destination and a timeslot method on top of the shared
 * base request fields, serialized and read by Jackson under snake_case keys. The `@JsonCreator`
 * constructor is the only way to set the values, and the getters expose them for serialization.
 * Null geopoints or a null method are left out of the JSON, while the supported-features list is
 * always present with one fixed entry.
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientDetails;
import via.rider.frontend.entity.location.LatLng;

public class GetPrescheduledTimeslotsReq extends BaseRequest {

    @JsonProperty("destination_geopoint")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private LatLng mDestination;

    @JsonProperty("origin_geopoint")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private LatLng mOrigin;

    @JsonProperty("supported_features")
    private List<String> mSupportedFeatures;

    @JsonProperty("timeslot_method")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String mTimeslotMethod;


    @JsonCreator
    public GetPrescheduledTimeslotsReq(
            @JsonProperty("whos_asking") WhoAmI whosAsking,
            @JsonProperty("city_id") Long cityId,
            @JsonProperty("client_details") ClientDetails clientDetails,
            @JsonProperty("origin_geopoint") LatLng origin,
            @JsonProperty("destination_geopoint") LatLng destination,
            @JsonProperty("timeslot_method") String timeslotMethod
            ) {
        // The base constructor takes cityId second, not in this constructor's parameter order, so
        // arguments must be passed in the order shown here.
        super(whosAsking, cityId, clientDetails);
        mOrigin = origin;
        mDestination = destination;
        mTimeslotMethod = timeslotMethod;

        // Double-brace initialization builds an anonymous `ArrayList` subclass, so every instance
        // starts with exactly one entry, "CUSTOM_DAILY".
        mSupportedFeatures = new ArrayList<String>() {{
            add("CUSTOM_DAILY");
        }};
    }

    /**
     * These annotations repeat the field's, so NON_NULL omission holds whether Jackson reads the
     * field or the getter.
     */
    @JsonProperty("destination_geopoint")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public LatLng getDestination() {
        return mDestination;
    }

    @JsonProperty("origin_geopoint")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public LatLng getOrigin() {
        return mOrigin;
    }

    @JsonProperty("supported_features")
    public List<String> getSupportedFeatures() {
        // Returns the stored list itself, so any change a caller makes to it also changes what
        // gets serialized.
        return mSupportedFeatures;
    }

    @JsonProperty("timeslot_method")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public String getTimeslotMethod() {
        return mTimeslotMethod;
    }

}
