/*
 * Read once from the server through the annotated constructor and only read afterwards. Every
 * field is final and the map is never null, so lookups by origin polygon id can go straight to
 * getPolygonPermissionsMap.
 */
package via.rider.frontend.entity.location;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** Settings over all service polygons: the permissions per polygon id and related options. */
public class PolygonGlobalSettings implements Serializable {
    /**
     * Keyed by polygon id. JSON object keys arrive as text and Jackson converts them to Integer,
     * so a key such as "12" is found with get(12).
     */
    private final Map<Integer, PolygonPermissions> polygonPermissionsMap;
    private final boolean useMultipleOriginPolygons;
    private final String destinationBlockedErrorMessage;

    @JsonCreator
    public PolygonGlobalSettings(@JsonProperty("polygon_permissions") Map<Integer, PolygonPermissions> polygonPermissionsMap,
                                 @JsonProperty("use_multiple_origin_polygons") boolean useMultipleOriginPolygons,
                                 @JsonProperty("destination_blocked_error_message") String destinationBlockedErrorMessage) {
        // A missing polygon_permissions key becomes an empty map, and get then returns null for
        // any id.
        this.polygonPermissionsMap = polygonPermissionsMap != null ? polygonPermissionsMap : new HashMap<>();
        this.useMultipleOriginPolygons = useMultipleOriginPolygons;
        this.destinationBlockedErrorMessage = destinationBlockedErrorMessage;
    }

    @JsonProperty("polygon_permissions")
    public Map<Integer, PolygonPermissions> getPolygonPermissionsMap() {
        return polygonPermissionsMap;
    }

    @JsonProperty("use_multiple_origin_polygons")
    public boolean isUseMultipleOriginPolygons() {
        return useMultipleOriginPolygons;
    }

    @JsonProperty("destination_blocked_error_message")
    public String getDestinationBlockedErrorMessage() {
        return destinationBlockedErrorMessage;
    }
}
