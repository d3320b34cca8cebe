/*
 * Request body that adds two fixed capability values to the base request fields.
 * `support_manual_selection` is always true and `supported_features` holds one entry,
 * "OVERLAY_POLYGONS". Neither can be set through the constructor.
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientDetails;

public class ServiceAreaReq extends BaseRequest {
    /**
     * This field has no annotation of its own and is written to JSON through
     * `isSupportManualSelection`. The class has no setter, so it stays true.
     */
    private boolean mIsSupportManualSelection = true;

    @JsonProperty("supported_features")
    private List<String> supportedFeatures = new ArrayList<String>() {{
        add("OVERLAY_POLYGONS");
    }};

    @JsonCreator
    public ServiceAreaReq(
            @JsonProperty("whos_asking") WhoAmI whosAsking,
            @JsonProperty("client_details") ClientDetails clientDetails,
            @JsonProperty("city_id") Long cityId) {
        // The base constructor takes cityId before clientDetails, the reverse of this
        // constructor's parameter order.
        super(whosAsking, cityId, clientDetails);
    }

    @JsonProperty("supported_features")
    public List<String> getSupportedFeatures() {
        return supportedFeatures;
    }

    @JsonProperty("support_manual_selection")
    public boolean isSupportManualSelection() {
        return mIsSupportManualSelection;
    }
}
