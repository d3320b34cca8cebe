/*
 * Lists polygon ids by role for one origin polygon. The two lists passed to the constructor are
 * never null, and Jackson writes the third straight into its field after construction.
 */
package via.rider.frontend.entity.location;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** For one origin polygon: the polygons a ride from it may and may not end in. */
public class PolygonPermissions implements Serializable {
    private final List<Integer> allowedPolygonIds;
    private final List<Integer> excludedPolygonIds;
    /**
     * Not a constructor argument, so it keeps its empty default when the server omits the key; the
     * same key on the getter writes it back.
     */
    @JsonProperty("excluded_origin_polygon_ids")
    private List<Integer> excludedOriginPolygonIds = new ArrayList<>();

    @JsonCreator
    public PolygonPermissions(@JsonProperty("allowed_polygon_ids") List<Integer> allowedPolygonIds,
                              @JsonProperty("excluded_polygon_ids") List<Integer> excludedPolygonIds) {
        // Null or absent lists become empty ones here, so both getters can be iterated without a
        // check.
        this.allowedPolygonIds = allowedPolygonIds != null ? allowedPolygonIds : new ArrayList<>();
        this.excludedPolygonIds = excludedPolygonIds != null ? excludedPolygonIds : new ArrayList<>();
    }

    @JsonProperty("allowed_polygon_ids")
    public List<Integer> getAllowedPolygonIds() {
        return allowedPolygonIds;
    }

    @JsonProperty("excluded_polygon_ids")
    public List<Integer> getExcludedPolygonIds() {
        return excludedPolygonIds;
    }

    /** The origin polygons that may not be used together with this one. */
    @JsonProperty("excluded_origin_polygon_ids")
    public List<Integer> getExcludedOriginPolygonIds() {
        return excludedOriginPolygonIds;
    }
}
