/*
 * Holds the answer Jackson builds from the manual-selection whitelist JSON: the allowed locations,
 * whether the service is active with the texts to show when it is not, and whether drop-off offers
 * the list. The @JsonCreator constructor reads each key once, and the annotated getters write the
 * same keys back, so the object serializes under the names it was read from. All fields are final
 * and set only in the constructor.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.ride.RideLocation;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * The locations a pickup or drop-off must be chosen from; when the service is not active, the
 * header and body of the message to show instead.
 */
public class ManualSelectionWhitelistsResponse extends BaseResponse {
    /**
     * Stored here as well as handed to BaseResponse; getUuid returns this copy under the uuid key.
     */
    private final String uuid;
    /**
     * Kept as given, so it is null when the key is absent, unlike the two flags, which get
     * defaults.
     */
    private final List<RideLocation> locations;
    private final boolean serviceActive;
    private final String serviceInactiveErrorHeader;
    private final String serviceInactiveErrorBody;
    private final boolean showManualSelectionAtDropoff;

    @JsonCreator
    public ManualSelectionWhitelistsResponse(@JsonProperty("uuid") String uuid,
                                             @JsonProperty("locations") List<RideLocation> locations,
                                             @JsonProperty("is_service_active") Boolean serviceActive,
                                             @JsonProperty("service_inactive_error_header") String serviceInactiveErrorHeader,
                                             @JsonProperty("service_inactive_error_body") String serviceInactiveErrorBody,
                                             @JsonProperty("show_manual_selection_at_dropoff") Boolean showManualSelectionAtDropoff) {
        super(uuid);
        this.uuid = uuid;
        this.locations = locations;
        // A missing or null is_service_active counts as active, and only an explicit false turns
        // it off: {} gives true, {"is_service_active": false} gives false. The parameter is a
        // boxed Boolean so that absence can be told apart from false.
        this.serviceActive = serviceActive == null || serviceActive;
        this.serviceInactiveErrorHeader = serviceInactiveErrorHeader;
        this.serviceInactiveErrorBody = serviceInactiveErrorBody;
        // Same default as serviceActive: the drop-off choice is shown unless the server sends an
        // explicit false.
        this.showManualSelectionAtDropoff = showManualSelectionAtDropoff == null || showManualSelectionAtDropoff;
    }

    @JsonProperty("uuid")
    public String getUuid() {
        return uuid;
    }

    @JsonProperty("locations")
    public List<RideLocation> getLocations() {
        return locations;
    }

    @JsonProperty("is_service_active")
    public boolean isServiceActive() {
        return serviceActive;
    }

    @JsonProperty("service_inactive_error_header")
    public String getServiceInactiveErrorHeader() {
        return serviceInactiveErrorHeader;
    }

    @JsonProperty("service_inactive_error_body")
    public String getServiceInactiveErrorBody() {
        return serviceInactiveErrorBody;
    }

    /** Whether a drop-off with several locations lets the rider choose from the list (true when not sent). */
    @JsonProperty("show_manual_selection_at_dropoff")
    public boolean isShowManualSelectionAtDropoff() {
        return showManualSelectionAtDropoff;
    }
}
