/*
 * Snaps a vehicle position onto a polyline route, computed lazily through an RxJava Single. The
 * constructor copies the route, and each subscription to project() runs computeProjection. That
 * method drops unusable points, scans every segment for the closest perpendicular foot, and builds
 * a ProjectionResult holding either the trimmed route or the kept route, together with the winning
 * segment index. That index counts positions in the filtered list of points.
 */
package via.rider.util;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Single;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.ride.RoutePoint;
import via.rider.model.MapPoint;

/**
 * Projects a van's position onto a ride's route: finds the route segment nearest to the van, and
 * gives the route from the van's foot point on that segment onwards (or, when passed points are
 * kept, the whole route with the foot point put in its place).
 */
public class RouteProjector {

    private final MapPoint vanLocation;
    private final boolean keepPassedPoints;
    private final List<RoutePoint> routePoints;

    public RouteProjector(@NonNull MapPoint vanLocation, boolean keepPassedPoints, @NonNull List<RoutePoint> routePoints) {
        this.vanLocation = vanLocation;
        this.keepPassedPoints = keepPassedPoints;
        // The copy means later changes to the caller's list can't alter a projection still waiting
        // to run.
        this.routePoints = new ArrayList<>(routePoints);
    }

    /** Computes the projection when subscribed to. */
    public Single<ProjectionResult> project() {
        return Single.fromCallable(this::computeProjection);
    }

    ProjectionResult computeProjection() {
        List<RoutePoint> points = new ArrayList<>();
        for (RoutePoint point : routePoints) {
            if (point != null && point.getLatLng() != null) {
                points.add(point);
            }
        }
        // With fewer than two usable points there is no segment, so the filtered points come back
        // unchanged with index 0.
        if (points.size() < 2) {
            return new ProjectionResult(points, 0);
        }
        double vanLat = vanLocation.getLatLng().latitude;
        double vanLng = vanLocation.getLatLng().longitude;
        // Longitudes are scaled by cos(latitude) so distances near the van are roughly metric.
        double scale = Math.cos(Math.toRadians(vanLat));

        int bestSegment = 0;
        double bestFraction = 0;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < points.size() - 1; i++) {
            LatLng a = points.get(i).getLatLng();
            LatLng b = points.get(i + 1).getLatLng();
            double ax = a.getLng() * scale, ay = a.getLat();
            double bx = b.getLng() * scale, by = b.getLat();
            double px = vanLng * scale, py = vanLat;
            double dx = bx - ax, dy = by - ay;
            double lengthSquared = dx * dx + dy * dy;
            // The fraction is where the van's perpendicular foot falls along a→b: 0 at a, 1 at b.
            // Example in scaled units: a=(0,0), b=(0,2), van=(1,1) gives (1·0 + 1·2)/4 = 0.5, the
            // midpoint. A zero-length segment from a repeated point uses 0 rather than dividing by
            // zero.
            double fraction = lengthSquared == 0 ? 0 : ((px - ax) * dx + (py - ay) * dy) / lengthSquared;
            // Clamping keeps the foot on the segment itself, so a van lying beyond either end is
            // measured to that endpoint.
            fraction = Math.max(0, Math.min(1, fraction));
            double fx = ax + fraction * dx - px, fy = ay + fraction * dy - py;
            // The squared distance is enough for comparing segments. The strict < keeps the
            // earliest segment when two are tied.
            double distance = fx * fx + fy * fy;
            if (distance < bestDistance) {
                bestDistance = distance;
                bestSegment = i;
                bestFraction = fraction;
            }
        }

        LatLng a = points.get(bestSegment).getLatLng();
        LatLng b = points.get(bestSegment + 1).getLatLng();
        // The foot is interpolated in raw degrees. Scaling longitude by a constant is linear, so
        // the same fraction gives the same point as in scaled space.
        LatLng foot = new LatLng(a.getLat() + bestFraction * (b.getLat() - a.getLat()),
                a.getLng() + bestFraction * (b.getLng() - a.getLng()));

        List<RoutePoint> projected = new ArrayList<>();
        if (keepPassedPoints) {
            // subList(0, bestSegment + 1) keeps the points up to and including the segment's
            // start, so the foot comes right after a. Example: with 4 points and bestSegment 1,
            // the result is p0, p1, foot, p2, p3, and without kept points it is foot, p2, p3.
            projected.addAll(points.subList(0, bestSegment + 1));
        }
        projected.add(new RoutePoint(foot, 0));
        projected.addAll(points.subList(bestSegment + 1, points.size()));
        return new ProjectionResult(projected, bestSegment);
    }

    /** The projected route and the index, in the original route, of the segment the van is on. */
    public static class ProjectionResult {
        private final List<RoutePoint> routePoints;
        private final int segmentIndex;

        ProjectionResult(List<RoutePoint> routePoints, int segmentIndex) {
            // The list is wrapped read-only, so holders of the result can't change the route.
            this.routePoints = Collections.unmodifiableList(routePoints);
            this.segmentIndex = segmentIndex;
        }

        public List<RoutePoint> getRoutePoints() {
            return routePoints;
        }

        public int getSegmentIndex() {
            return segmentIndex;
        }
    }
}
