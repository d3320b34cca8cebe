/*
 * Draws one straight dotted polyline between two points and keeps at most one such line on the
 * map. requestDirections always removes the previous line through clearDirections before it draws.
 * walkingPath holds the current line, so isShown and clearDirections can find it. showRideInfo and
 * showRideInfoWithRoute build the request from a RideRouteInfo's origin and pickup, and clear the
 * line when there is nothing to draw.
 */
package via.rider.controllers.googlemap;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.Arrays;
import java.util.List;

import maacom.saptco.R;
import via.rider.interfaces.controller.VisibilityListener;
import via.rider.model.RideRouteInfo;

/**
 * Draws the rider's walk on the map: a dotted line from where the rider is to the point where
 * the ride starts (or from where it ends to the destination).
 */
public class WalkingDirectionsController extends BaseMapController {

    /**
     * One dot, then a 12-pixel gap, repeated along the whole line.
     */
    private static final List<PatternItem> WALKING_PATTERN = Arrays.asList(new Dot(), new Gap(12));

    /**
     * The line now on the map, or null when none is drawn; isShown reads only this field.
     */
    @Nullable
    private Polyline walkingPath;

    public WalkingDirectionsController(@NonNull Activity activity, @Nullable GoogleMap googleMap) {
        super(activity, googleMap);
    }

    public static class Directions {

        /**
         * A walk between two points.
         */
        public static class DirectionsRequest {
            private final LatLng origin;
            private final LatLng destination;

            public DirectionsRequest(@NonNull LatLng origin, @NonNull LatLng destination) {
                this.origin = origin;
                this.destination = destination;
            }

            public LatLng getOrigin() {
                return origin;
            }

            public LatLng getDestination() {
                return destination;
            }
        }
    }

    /**
     * Replaces the walk shown with the requested one; the listener hears onShow when it is drawn
     * and onHide when it can't be (no map or no points).
     */
    public void requestDirections(@Nullable Directions.DirectionsRequest request, @Nullable VisibilityListener listener) {
        // Clearing comes first, so a request that cannot be drawn still removes the walk shown
        // before it.
        clearDirections();
        // The constructor's @NonNull is only an annotation, so null points are checked here as
        // well.
        if (googleMap == null || request == null || request.getOrigin() == null || request.getDestination() == null) {
            if (listener != null) {
                listener.onHide();
            }
            return;
        }
        // Only the two end points are added, so the walk is a straight segment and does not follow
        // streets.
        walkingPath = googleMap.addPolyline(new PolylineOptions()
                .add(request.getOrigin(), request.getDestination())
                .width(getResources().getDimension(R.dimen.polyline_width))
                .color(ContextCompat.getColor(activity, R.color.ride_visualization_polyline))
                .pattern(WALKING_PATTERN));
        if (listener != null) {
            listener.onShow();
        }
    }

    public boolean isShown() {
        return walkingPath != null;
    }

    public void clearDirections() {
        if (walkingPath != null) {
            walkingPath.remove();
            walkingPath = null;
        }
    }

    /** Shows the rider's walk to the pickup: from where the rider is to where the ride starts. */
    public void showRideInfo(@Nullable RideRouteInfo rideInfo) {
        if (rideInfo == null) {
            clearDirections();
            return;
        }
        // No listener is passed, so callers of this method can learn the result only through
        // isShown.
        requestDirections(new Directions.DirectionsRequest(rideInfo.getOrigin(), rideInfo.getPickup()), null);
    }

    /**
     * Shows the rider's walk to the pickup while the ride's route markers are on the map; with no
     * route markers there is no route yet, so no walk is drawn.
     */
    public void showRideInfoWithRoute(@Nullable RideRouteInfo rideInfo, @NonNull List<Marker> routeMarkers) {
        // The list is read only for emptiness; the markers themselves are never used.
        if (routeMarkers.isEmpty()) {
            clearDirections();
            return;
        }
        showRideInfo(rideInfo);
    }
}
