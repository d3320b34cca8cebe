/*
 * Jackson builds it from the service-area JSON through the annotated constructor, and the
 * annotated getters write the same keys back. The three polygon lists are never null after
 * construction, because a missing key becomes an empty ArrayList; the settings and the style map
 * stay null when absent. All fields are final, but the lists and the map are kept as passed, not
 * copied.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import via.rider.frontend.entity.location.ManualSelectionPolygon;
import via.rider.frontend.entity.location.PolygonGlobalSettings;
import via.rider.frontend.entity.location.PolylineStyle;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * The city's service areas: the service polygons, the merged outlines drawn on the map, every
 * polygon by id (polygonList), the settings over them, and the polyline styles by name.
 */
public class ServiceAreaResponse extends BaseResponse {
    private final String uuid;
    private final List<ManualSelectionPolygon> servicePolygons;
    private final List<ManualSelectionPolygon> mergedPolygons;
    /**
     * Read from the polygons key, not polygon_list; getPolygonList writes it back under the same
     * polygons key.
     */
    private final List<ManualSelectionPolygon> polygonList;
    private final PolygonGlobalSettings polygonGlobalSettings;
    private final Map<String, PolylineStyle> styleInfo;

    @JsonCreator
    public ServiceAreaResponse(@JsonProperty("uuid") String uuid,
                               @JsonProperty("service_polygons") List<ManualSelectionPolygon> servicePolygons,
                               @JsonProperty("merged_polygons") List<ManualSelectionPolygon> mergedPolygons,
                               @JsonProperty("polygons") List<ManualSelectionPolygon> polygonList,
                               @JsonProperty("polygon_global_settings") PolygonGlobalSettings polygonGlobalSettings,
                               @JsonProperty("style_info") Map<String, PolylineStyle> styleInfo) {
        super(uuid);
        this.uuid = uuid;
        // A missing key gives a fresh empty list: JSON without service_polygons yields
        // getServicePolygons().size() == 0, so callers can iterate without a null check. The next
        // two lines do the same for their lists.
        this.servicePolygons = servicePolygons != null ? servicePolygons : new ArrayList<>();
        this.mergedPolygons = mergedPolygons != null ? mergedPolygons : new ArrayList<>();
        this.polygonList = polygonList != null ? polygonList : new ArrayList<>();
        // These two get no default, so both may be null and callers must check them before use.
        this.polygonGlobalSettings = polygonGlobalSettings;
        this.styleInfo = styleInfo;
    }

    @JsonProperty("uuid")
    public String getUuid() {
        return uuid;
    }

    @JsonProperty("service_polygons")
    public List<ManualSelectionPolygon> getServicePolygons() {
        return servicePolygons;
    }

    @JsonProperty("merged_polygons")
    public List<ManualSelectionPolygon> getMergedPolygons() {
        return mergedPolygons;
    }

    @JsonProperty("polygons")
    public List<ManualSelectionPolygon> getPolygonList() {
        return polygonList;
    }

    @JsonProperty("polygon_global_settings")
    public PolygonGlobalSettings getPolygonGlobalSettings() {
        return polygonGlobalSettings;
    }

    @JsonProperty("style_info")
    public Map<String, PolylineStyle> getStyleInfo() {
        return styleInfo;
    }
}
