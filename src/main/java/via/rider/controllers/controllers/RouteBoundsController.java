/*
 * Keeps only the service-area holes and boundary polylines whose bounding boxes overlap the map's
 * visible region. getVisibleBounds turns the display's corners into a LatLngBounds through the map
 * projection, and calculateHoles builds a HoleData from it when subscribed. Both steps compare
 * bounding boxes only, so a shape counts as visible when its box overlaps the view, even if its
 * outline doesn't.
 */
package via.rider.controllers.controllers;

import android.graphics.Point;
import android.view.Display;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;
import via.rider.frontend.entity.location.ServicePolyline;
import via.rider.model.HoleData;

/**
 * Works out what of the service area lies in the map's visible bounds: the holes to cut in the
 * dimmed world polygon and the boundary polylines to draw.
 */
public class RouteBoundsController {

    /**
     * The bounds between the screen's bottom-left and top-right corners; a single-point box at 0,0
     * when the map or the projection can't give them.
     */
    public LatLngBounds getVisibleBounds(GoogleMap googleMap, Display display) {
        try {
            if (googleMap != null && display != null) {
                Point size = new Point();
                // Uses the display's full pixel size, so the corners match the map's only when the
                // map fills the screen.
                display.getSize(size);
                // Screen y grows downward: the top-right pixel is (width, 0) and the bottom-left
                // is (0, height).
                LatLng topRight = googleMap.getProjection().fromScreenLocation(new Point(size.x, 0));
                LatLng bottomLeft = googleMap.getProjection().fromScreenLocation(new Point(0, size.y));
                // The LatLngBounds constructor throws when the southwest point lies north of the
                // northeast one, which a rotated camera can produce; the catch below then leads to
                // the fallback.
                return new LatLngBounds(bottomLeft, topRight);
            }
        } catch (IllegalArgumentException ignored) {
            // Falls through to the single-point bounds.
        }
        // A box around 0,0 only overlaps shapes that reach that point, so most holes and polylines
        // are filtered out.
        return LatLngBounds.builder().include(new LatLng(0, 0)).build();
    }

    /**
     * Keeps the holes and polylines whose own bounding box overlaps the visible bounds; computed
     * when subscribed, so it can run off the main thread.
     */
    public Single<HoleData> calculateHoles(List<List<LatLng>> holes, LatLngBounds bounds, List<ServicePolyline> polylines) {
        return Single.fromCallable(() -> {
            List<List<LatLng>> visibleHoles = new ArrayList<>();
            if (holes != null) {
                for (List<LatLng> hole : holes) {
                    // List equality compares the points in order, so identical hole outlines are
                    // kept once.
                    if (isVisible(hole, bounds) && !visibleHoles.contains(hole)) {
                        visibleHoles.add(hole);
                    }
                }
            }
            List<ServicePolyline> visiblePolylines = new ArrayList<>();
            if (polylines != null) {
                for (ServicePolyline polyline : polylines) {
                    // Polylines are tested by their own bounds points, not by every vertex.
                    if (isVisible(polyline.getPolylineBounds(), bounds)) {
                        visiblePolylines.add(polyline);
                    }
                }
            }
            return new HoleData(visibleHoles, visiblePolylines);
        });
    }

    private static boolean isVisible(List<LatLng> points, LatLngBounds bounds) {
        if (points == null || points.isEmpty()) {
            return false;
        }
        // No bounds to test against means every non-empty shape counts as visible.
        if (bounds == null) {
            return true;
        }
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (LatLng point : points) {
            builder.include(point);
        }
        // Example: a hole spanning latitudes 10 to 20 against a view from 20 to 30 touches at 20
        // and is kept, provided the longitudes overlap too.
        LatLngBounds area = builder.build();
        // Two boxes overlap when both their latitude and longitude ranges overlap; touching counts.
        return area.northeast.latitude >= bounds.southwest.latitude && area.southwest.latitude <= bounds.northeast.latitude
                && area.northeast.longitude >= bounds.southwest.longitude && area.southwest.longitude <= bounds.northeast.longitude;
    }
}
