package via.rider.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.Objects;

import via.rider.controllers.googlemap.ServicePolygonController;
import via.rider.frontend.entity.location.ServicePolyline;

/**
 * What the service-area overlay shows for one camera position: the holes cut in the dimmed
 * world polygon, the service polylines drawn, and which kind of area is shown. Two equal states
 * need no redraw.
 */
public class HoleData {
    private final List<List<LatLng>> holes;
    private final List<ServicePolyline> polylines;
    private final ServicePolygonController.ShownArea shownArea;

    public HoleData(List<List<LatLng>> holes, List<ServicePolyline> polylines,
                    ServicePolygonController.ShownArea shownArea) {
        this.holes = holes;
        this.polylines = polylines;
        this.shownArea = shownArea;
    }

    public List<List<LatLng>> getHoles() {
        return holes;
    }

    public List<ServicePolyline> getPolylines() {
        return polylines;
    }

    public ServicePolygonController.ShownArea getShownArea() {
        return shownArea;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof HoleData)) return false;
        HoleData other = (HoleData) o;
        return Objects.equals(holes, other.holes) && Objects.equals(polylines, other.polylines)
                && shownArea == other.shownArea;
    }

    @Override
    public int hashCode() {
        return Objects.hash(holes, polylines, shownArea);
    }
}
