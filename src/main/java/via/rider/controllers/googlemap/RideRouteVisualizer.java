/*
 * Draws a ride's route on a Google Map and keeps it in step with heartbeats and van positions. A
 * heartbeat whose route identifier or ride status changed clears the map and requests the route.
 * The response stores the route points, draws the polyline and stop markers, and starts projecting
 * the van location onto the route off the main thread. Projection results replace the polyline's
 * points and remove stop markers that are no longer on the path. The first stop found within the
 * notify distance of the van gets a bubble icon with a fade-in and a pulse. drawLineInfo and
 * drawDirections draw line and multi-leg views into separate lists, which clearAllRoutes removes
 * together with the ride route.
 */
package via.rider.controllers.googlemap;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.common.collect.Lists;
import com.google.maps.android.PolyUtil;
import com.mparticle.MParticle;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import maacom.saptco.R;

import via.rider.ViaRiderApplication;
import via.rider.activities.multileg.MultiLegType;
import via.rider.components.map.StopPointInfoWindowView;
import via.rider.components.map.MarkerIconView;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.directions.LegStop;
import via.rider.frontend.entity.directions.MultiLeg;
import via.rider.frontend.entity.location.UserVisibleLocation;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.ride.RideStop;
import via.rider.frontend.entity.ride.RoutePoint;
import via.rider.frontend.entity.ride.StationData;
import via.rider.frontend.entity.ride.StopPointInfo;
import via.rider.frontend.error.CouldNotGetRiderCurrentRideRouteError;
import via.rider.frontend.request.GetRouteRequest;
import via.rider.frontend.response.GetLineInfoResponse;
import via.rider.frontend.response.GetRouteResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.interfaces.controller.HeartBeatCallback;
import via.rider.interfaces.controller.ConfirmCallback;
import via.rider.model.MapPoint;
import via.rider.repository.CityRepository;
import via.rider.repository.CredentialsRepository;
import via.rider.util.ClientInfoProvider;
import via.rider.util.RouteProjector;
import via.rider.util.AuthNavigationUtils;
import via.rider.util.LatLngConverter;
import via.rider.util.DrawableBitmapCache;
import via.rider.util.ColorUtilsKt;

import static com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap;
import static via.rider.infra.utils.ListUtils.isEmpty;
import static via.rider.infra.utils.ListUtils.safeSize;

public class RideRouteVisualizer extends BaseMapController implements HeartBeatCallback {

    private final ViaLogger logger = ViaLogger.getLogger(RideRouteVisualizer.class);
    /**
     * A dot followed by a 16-pixel gap, used as the stroke pattern for walking legs in
     * drawDirections.
     */
    private static final List<PatternItem> dashPattern = Arrays.asList(new Dot(), new Gap(16.0f));

    /**
     * Builds tinted bitmaps for the line-stop, edge and current-stop icons that drawLineStops
     * places.
     */
    private final DrawableBitmapCache markerBitmapFactory;
    /**
     * Identifier of the route last requested. Each heartbeat compares its identifier with this to
     * decide whether to fetch again, so null forces a fetch for the next non-empty identifier.
     */
    private String routeId;
    /**
     * Position of the first stop, in stop order, that lies within notifyDistance of the van. Only
     * drawStops resets it, so once set it stays on that stop until the stops are redrawn.
     */
    private LatLng nearestStop;
    private Polyline routePolyline;
    /**
     * Stop marker that currently shows the bubble. Code compares it by position, not identity, so
     * a redrawn marker at the same spot counts as the same bubble.
     */
    private Marker bubbleMarker;
    private HeartBeatResponse heartBeat;
    private RideStatus rideStatus;
    private MapPoint vanLocation;
    private Disposable projectionSubscription;
    /**
     * Route points returned by the last projection. It starts empty and is emptied again by
     * clearRoute.
     */
    private List<RoutePoint> projectedRoute = new ArrayList<>();
    private List<RoutePoint> routePoints;
    private int notifyDistance;
    private CityRepository cityRepository;
    private Rect[] infoWindowPadding;
    private ConfirmCallback routeListener;
    /**
     * Stop details keyed by exact map position. createStopIcon looks them up by marker position,
     * so only markers placed at these very coordinates can show a bubble.
     */
    private Map<LatLng, StopPointInfo> stopPointsByPosition = new HashMap<>();
    /**
     * Markers for the ride-route stops. Line and direction markers live in stopMarkerHolders
     * instead.
     */
    private List<Marker> stopMarkers = new ArrayList<>();
    private List<Polyline> routeLinePolylines = new ArrayList<>();
    private List<Polyline> legPolylines = new ArrayList<>();
    /**
     * Markers placed by drawLineStops and addLegMarker, with the flags setStopMarkersVisible uses.
     */
    private List<StopMarkerHolder> stopMarkerHolders = new ArrayList<>();
    /**
     * One icon per leg type, built on first use by getLegMarkerIcon.
     */
    private final Map<MultiLegType, BitmapDescriptor> legMarkerIcons = new HashMap<>();
    private final Bitmap blueDotBitmap;
    /**
     * Records whether the last route request followed a ride-status change, or whether the loaded
     * stop count differed from the stops already shown.
     */
    private boolean routeRefreshPending;

    public RideRouteVisualizer(Activity context, GoogleMap googleMap) {
        super(context, googleMap);
        markerBitmapFactory = new DrawableBitmapCache(context.getApplicationContext());
        cityRepository = new CityRepository(context);
        // Puts the route fields into their empty state before any heartbeat arrives.
        clearRoute();
        blueDotBitmap = AuthNavigationUtils.getBitmapFromDrawable(context, R.drawable.blue_dot);
    }

    /**
     * Sends the request asynchronously, and the result arrives in onRouteLoaded or onRouteError.
     * If the user is logged out it only logs a warning, while the caller still records routeId.
     */
    private void requestRoute(String routeId) {
        CredentialsRepository credentialsRepository = new CredentialsRepository(this.activity);
        Optional<WhoAmI> maybeWhoAmI = credentialsRepository.getCredentials();

        if (!maybeWhoAmI.isPresent()) {
            logger.warning("Get Route was called while user is not logged in");
        } else {
            ClientInfoProvider clientInfoProvider = new ClientInfoProvider(this.activity);
            new GetRouteRequest(maybeWhoAmI.get(), getCityId4(), routeId, clientInfoProvider.getClientDetails(),
                    (GetRouteResponse response) -> onRouteLoaded(response),
                    e -> onRouteError(e))
                    .send();
        }
    }

    /**
     * Returns false until a van position is known. notifyDistance comes from the last route
     * response and is zero before one arrives.
     */
    private boolean isWithinNotifyDistance(LatLng stopLoc) {
        if (vanLocation == null) {
            return false;
        }

        return LatLngConverter.distanceBetween(vanLocation.getLatLng(), stopLoc) <= notifyDistance;
    }

    /**
     * removeMarkersOffPath - remove markers that are not on ride's route
     */
    private void removeMarkersOffPath() {
        // Collects the markers first and removes them afterwards, so stopMarkers is not changed
        // while it is being iterated. A marker is tested against the polyline's current points
        // with the library's default tolerance, so once a stop falls off the displayed path its
        // marker is gone until drawStops places the markers again.
        List<Marker> markersToRemove = new ArrayList<>();
        for (int i = 0; i < stopMarkers.size(); i++) {
            if (PolyUtil.isLocationOnPath(stopMarkers.get(i).getPosition(), routePolyline.getPoints(), false)) {
                continue; //location is on polyline
            }
            //mark as to be removed
            markersToRemove.add((Marker) stopMarkers.get(i));
        }

        for (Marker marker: markersToRemove) {
            marker.remove();
            stopMarkers.remove(marker);
        }

    }

    /**
     * refreshMarkers - showing or hiding markers according to the van location
     */

    private void refreshMarkers() {

        if (stopMarkers == null)
            return;
        for (Marker marker: stopMarkers) {
            if (nearestStop == null) {
                if (isWithinNotifyDistance(marker.getPosition())) {
                    nearestStop = marker.getPosition();
                }
            }
            boolean isNotifyStop = marker.getPosition().equals(nearestStop);
            boolean isBubbleMarker = (bubbleMarker != null) && marker.getPosition().equals(bubbleMarker.getPosition());
            logger.info("MARKER " + marker.getPosition().toString() + " is " + (isBubbleMarker ? "showing bubble" : " not showing bubble") + " and it " + (isWithinNotifyDistance(marker.getPosition()) ? "should" : "shouldn't"));

            // The bubble icon appears only if the position also has stop details, so the
            // destination marker always stays a blue dot.
            marker.setIcon(createStopIcon(marker.getPosition(), isNotifyStop || isBubbleMarker));
            if (isNotifyStop && !isBubbleMarker) {
                marker.setAlpha(0.0f);
                bubbleMarker = marker;
                showBubble(marker);
            }
        }
    }

    /**
     * The projection runs on the computation scheduler, and the result is delivered on the main
     * thread, where the map objects can be touched.
     */
    private void startProjection(MapPoint vanLocation) {
        if (routePoints == null || isEmpty(routePoints)) {
            // Nothing to project on
            return;
        }

        projectionSubscription = new RouteProjector(vanLocation, false, routePoints).project()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(p -> onProjectionResult(p), e -> onProjectionError(e));
    }

    /**
     * Places ride-route stop markers at the route points whose stop-point id matches a stop's id.
     * Stops without a matching route point are skipped, and route points with id 0 are treated as
     * not being stops.
     */
    private void drawStops(List<RoutePoint> routePoints, List<StopPointInfo> stopPoints) {

        List<LatLng> stopCoords = new ArrayList<>();
        Map<Long, LatLng> stopPointToCoord = new HashMap<>();
        if (safeSize(routePoints) > 0) {
            for (RoutePoint point : routePoints) {
                if (point.getStopPointId() != 0) {
                    stopPointToCoord.put(point.getStopPointId(), point.getGoogleLatLng());
                }
            }
        }

        // nearestStop is chosen again from scratch for the new stop list.
        nearestStop = null;
        stopPointsByPosition = new HashMap<>();

        if (safeSize(stopPoints) > 0) {
            for (StopPointInfo stopPoint : stopPoints) {
                LatLng stopLocation = stopPointToCoord.get(stopPoint.getId());
                if (stopLocation != null) {
                    if (nearestStop == null) {
                        if (isWithinNotifyDistance(stopLocation)) {
                            nearestStop = stopLocation;
                        }
                    }
                    stopCoords.add(stopLocation);
                    stopPointsByPosition.put(stopLocation, stopPoint);
                }
            }
        }

        // If the bubble sits on a stop other than the new nearest one, it is dropped so the new
        // stop can animate. If no stop is near, the old bubble is kept.
        if (bubbleMarker != null && nearestStop != null && !bubbleMarker.getPosition().equals(nearestStop)) {
            bubbleMarker = null;
        }

        if (safeSize(routePoints) > 1) {
            // The last route point is added as the destination marker only when the route has at
            // least two points. It has no stop details, so it never gets a bubble.
            stopCoords.add(routePoints.get(routePoints.size() - 1).getGoogleLatLng()); // adding the ride's destination as a stop
        }
        clearStopMarkers();

        for (LatLng stopLoc : stopCoords) {
            // A marker redrawn at the old bubble position gets the bubble icon at once, and
            // refreshMarkers then treats it as already shown, so the fade-in does not repeat.
            boolean bubbleOfThisMarkerWasAlreadyShown = (bubbleMarker != null && stopLoc.equals(bubbleMarker.getPosition()));
            this.stopMarkers.add(googleMap.addMarker(new MarkerOptions()
                    .icon(bubbleOfThisMarkerWasAlreadyShown ? createStopIcon(stopLoc, true) : fromBitmap(blueDotBitmap))
                    .anchor(0.5f, 0.5f)
                    .zIndex(-1)
                    .position(stopLoc)));
        }
        refreshMarkers();
    }

    /**
     * Fades the marker from alpha 0 to 1 over 1000 ms after a 500 ms delay. Meanwhile a separate
     * marker at the same position pulses from 1.0 to 1.6 times the blue-dot size over 1500 ms,
     * starting at once.
     */
    private void showBubble(final Marker marker) {
        ValueAnimator showingAnimation = new ValueAnimator();
        showingAnimation.addUpdateListener(animation -> {
            marker.setAlpha(animation.getAnimatedFraction());
        });
        showingAnimation.setFloatValues(0f, 1.0f);
        showingAnimation.setStartDelay(500);
        showingAnimation.setDuration(1000);
        showingAnimation.start();

        //add pluse
        Marker pulse = googleMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(marker.getPosition()));
        ValueAnimator pluseAnimation;
        pluseAnimation = createPulseAnimator(1f, 1.6f, animation -> RideRouteVisualizer.this.updatePulseFrame(pulse, animation));
        pluseAnimation.start();
    }

    private void clearStopMarkerHolders() {
        if (stopMarkerHolders != null) {
            for (StopMarkerHolder holder: stopMarkerHolders) {
                holder.marker.remove();
            }
            stopMarkerHolders.clear();
        }
    }

    private void clearStopMarkers() {
        if (stopMarkers != null) {
            for (Marker marker : stopMarkers) {
                marker.remove();
            }
            stopMarkers.clear();
        }
    }

    /**
     * Copies the position and bearing into a MapPoint used by the projection and distance checks.
     */
    @Nullable
    private MapPoint toVanLocation(UserVisibleLocation userVisibleLocation) {
        MapPoint location = new MapPoint(LatLngConverter.toGoogleLatLng(userVisibleLocation.getLatlng()));
        location.setBearing((double) userVisibleLocation.getBearing());
        return location;
    }

    /**
     * A null list gives an empty result, and null entries are skipped.
     */
    private List<LatLng> toMapLatLngs(List<via.rider.frontend.entity.location.LatLng> routePoints) {
        List<LatLng> mapPoints = new ArrayList<>();
        if (routePoints == null) {
            return mapPoints;
        }

        for (via.rider.frontend.entity.location.LatLng point : routePoints) {
            if (point != null) {
                mapPoints.add(LatLngConverter.toGoogleLatLng(point));
            }
        }
        return mapPoints;
    }

    /**
     * Only intermediate stops are toggled, so edges and the current stop stay visible. Leg markers
     * from addLegMarker carry neither flag and are toggled too. Ride-route stopMarkers are not
     * affected.
     */
    public void setStopMarkersVisible(boolean visible) {
        if (stopMarkerHolders != null) {
            for (StopMarkerHolder holder : stopMarkerHolders) {
                if (!holder.isEdge && !holder.isCurrentStop) {
                    holder.marker.setVisible(visible);
                }
            }
        }
    }

    public void setRouteListener(ConfirmCallback routeListener) {
        this.routeListener = routeListener;
    }

    /**
     * Splits the line's stop polylines at the first stop flagged as current. That stop's own
     * segment and every later one count as remaining. Example: S1, S2 (current), S3 puts S1's
     * points in the past list and S2's and S3's in the remaining list. The past part is drawn at
     * alpha 128 and the remaining part in the given colour.
     */
    public void drawLineInfo(GetLineInfoResponse line, int polylineColor) {
        clearAllRoutes();

        List<LatLng> pastPolylinePoints = new ArrayList<>();
        List<LatLng> remainingPolylinePoints = new ArrayList<>();
        List<RideStop> rawStops = ObjectUtils.resolveOrElse(line::getStops, new ArrayList<>());
        boolean currentStopReached = false;
        for (RideStop stop : rawStops) {
            // Once a current stop is seen the flag stays true, so later stops never go back to the
            // past list.
            currentStopReached = currentStopReached || ObjectUtils.resolveOrElse(stop::isCurrentStop, false);

            if (!currentStopReached) {
                pastPolylinePoints.addAll(toMapLatLngs(stop.getPolyline()));
            } else {
                remainingPolylinePoints.addAll(toMapLatLngs(stop.getPolyline()));
            }
        }

        int translucentPolylineColour = Color.argb(128, Color.red(polylineColor),
                Color.green(polylineColor), Color.blue(polylineColor));
        addRoutePolyline(routeLinePolylines, pastPolylinePoints, translucentPolylineColour, null);
        addRoutePolyline(routeLinePolylines, remainingPolylinePoints, polylineColor, null);

        List<LatLng> allLatLngs = new ArrayList<>();
        allLatLngs.addAll(pastPolylinePoints);
        allLatLngs.addAll(remainingPolylinePoints);

        // A lazy view, so each StationData is built again whenever drawLineStops reads an element.
        List<StationData> stops = Lists.transform(rawStops, i -> new StationData(i.getLocation(), i.isCurrentStop()));
        drawLineStops(allLatLngs, stops, polylineColor);
    }

    /**
     * Walking legs become dashed grey lines with no stops or marker. Legs with an empty type are
     * skipped entirely. Every other leg gets a solid line in its own colour, its stops (none
     * marked current) and a leg-type marker at its first point. legs must not be null.
     */
    public void drawDirections(List<MultiLeg> legs) {
        clearAllRoutes();
        int greyColor = ContextCompat.getColor(this.activity.getApplicationContext(), R.color.color_grey60);

        for (MultiLeg leg : legs) {

            List<LatLng> legLatLngs = toMapLatLngs(leg.getPolyline());
            int legColor = ColorUtilsKt.parseColorOrDefault(this.activity, leg.getLineColor());
            String legType = leg.getType();
            List<LegStop> stops = leg.getStops();

            if (MultiLegType.WALKING.getType().equals(legType)) {
                // draw dashed line
                addRoutePolyline(legPolylines, legLatLngs, greyColor, dashPattern);
            } else if (!TextUtils.isEmpty(legType)) {
                // draw actual leg
                addRoutePolyline(legPolylines, legLatLngs, legColor, null);

                if (stops != null) {
                    List<StationData> formattedStops = Lists.transform(stops, i -> new StationData(i.getLocation(), false));
                    drawLineStops(legLatLngs, formattedStops, legColor);
                }

                // draw legs marker
                if (safeSize(legLatLngs) > 0) {
                    LatLng firstOfLineCoord = legLatLngs.get(0);

                    if (firstOfLineCoord != null) {
                        addLegMarker(firstOfLineCoord, MultiLegType.fromValue(legType));
                    }
                }
            }
        }
    }

    /**
     * Refreshes the markers so that any bubble icon is rebuilt with the new padding.
     */
    public void setInfoWindowPadding(Rect[] infoWindowPadding) {
        this.infoWindowPadding = infoWindowPadding;
        refreshMarkers();
    }

    /**
     * The holder is neither edge nor current, so setStopMarkersVisible hides and shows it together
     * with intermediate stops.
     */
    public void addLegMarker(LatLng position, @Nullable MultiLegType legType) {
        Marker marker = googleMap.addMarker(new MarkerOptions()
                .position(position)
                .zIndex(-1)
                .icon(getLegMarkerIcon(legType)));
        StopMarkerHolder holder = new StopMarkerHolder(marker);
        stopMarkerHolders.add(holder);
    }

    /**
     * Stores the van position for notify-distance checks and projects it onto the loaded route, if
     * there is one.
     */
    public void onVanLocationChanged(MapPoint vanLocation) {
        logger.debug("CHECK_ZOOM_MODES, updateRouteOnVanLocationChange");
        this.vanLocation = vanLocation;
        startProjection(vanLocation);
    }

    /**
     * Removes only the ride-route polyline and stop markers, cancels a running projection and
     * resets routeId, so the next heartbeat with an identifier fetches again. bubbleMarker,
     * nearestStop and stopPointsByPosition are kept.
     */
    public void clearRoute() {
        if (routePolyline != null) {
            routePolyline.remove();
            routePolyline = null;
        }

        clearStopMarkers();

        if (projectionSubscription != null && !projectionSubscription.isDisposed()) {
            projectionSubscription.dispose();
        }
        projectedRoute = new ArrayList<>();
        routePoints = new ArrayList<>();
        routeId = null;
    }

    /**
     * Also removes the line and direction drawings and their markers.
     */
    public void clearAllRoutes() {
        logger.debug("cleanPolylinesAndMarkers");
        clearRoute();

        if (!routeLinePolylines.isEmpty()) {
            routeLinePolylines.forEach(Polyline::remove);
            routeLinePolylines.clear();
        }

        if (legPolylines != null) {
            for (Polyline segment: legPolylines) {
                segment.remove();
            }
            legPolylines.clear();
        }

        clearStopMarkerHolders();
    }

    @NonNull
    public LatLng adjustToRouteEnd(@NonNull LatLng latLng) {
        List<LatLng> latLngs = toLatLngs(routePoints);
        if (latLngs != null && latLngs.size() > 0) {
            latLng = LatLngConverter.moveTowards(latLng, latLngs.get(latLngs.size() - 1));
        }
        return latLng;
    }

    public boolean hasRoutePolyline() {
        return routePolyline != null;
    }

    /**
     * The count includes the destination marker that drawStops adds.
     */
    public boolean hasMultipleStopMarkers() {
        return stopMarkers != null && stopMarkers.size() > 1;
    }

    @Override
    public void onHeartBeatReceived(HeartBeatResponse heartbeat, boolean isBackgroundHeartBeat) {
        this.heartBeat = heartbeat;
        String routeIdentifier = heartbeat.getRouteIdentifier();
        RideStatus derivedRideStatus = heartbeat.getCurrentRideDetails() != null ? heartbeat.getCurrentRideDetails().getRideStatus() : null;

        // The van position is replaced only when the full chain down to the coordinates is
        // present. Otherwise the last known position is kept, and no projection is started here.
        if (ObjectUtils.resolveOrNull(() -> heartbeat.getCurrentRideDetails().getRideInfo().getVanInfo().getCurrentLocation().getLatlng()) != null) {
            vanLocation = ObjectUtils.resolveOrNull(() -> toVanLocationFromHeartBeat(heartbeat));
        }

        if (TextUtils.isEmpty(routeIdentifier)) {
            clearRoute();
            if (routeListener != null && !Objects.equals(derivedRideStatus, rideStatus)) {
                routeListener.onConfirm();
            }
        } else if (!TextUtils.equals(routeIdentifier, routeId) || (derivedRideStatus != null && !derivedRideStatus.equals(rideStatus))) {
            clearAllRoutes();
            routeRefreshPending = (derivedRideStatus != null && !derivedRideStatus.equals(rideStatus));
            requestRoute(routeIdentifier);
            routeId = routeIdentifier;
        }
        if (!TextUtils.isEmpty(routeIdentifier)) {
            refreshMarkers();
        }

        rideStatus = derivedRideStatus;
        logger.info("RIDE VISUALIZATION ROUTE " + TextUtils.join(";", projectedRoute));
    }

    /**
     * Walks the heartbeat without null checks, and the caller checks the same chain first.
     */
    private MapPoint toVanLocationFromHeartBeat(HeartBeatResponse heartBeatResponse) {
        UserVisibleLocation location = heartBeatResponse.getCurrentRideDetails().getRideInfo().getVanInfo().getCurrentLocation();
        return toVanLocation(location);
    }

    /**
     * Heartbeat errors leave the current drawing and state unchanged.
     */
    @Override
    public void onHeartBeatError(APIError error) {
        //do nothing
    }

    private void onRouteLoaded(GetRouteResponse response) {
        // The route points are about to change, so a projection on the old route is cancelled.
        if (projectionSubscription != null) {
            projectionSubscription.dispose();
        }
        this.routePoints = response.getRoutePoints();
        this.notifyDistance = response.getNotifyDistance();
        // After clearAllRoutes the polyline is null, so it is drawn again here from
        // projectedRoute. It has no points until the first projection finishes.
        if (routePolyline == null) {
            drawRoutePolyline();
        }
        if (vanLocation != null) {
            startProjection(vanLocation);
        }
        // This compares against the stops shown before, so it must run before drawStops rebuilds
        // stopPointsByPosition.
        this.routeRefreshPending = this.routeRefreshPending || safeSize(response.getStopPoints()) != stopPointsByPosition.size();
        drawStops(response.getRoutePoints(), response.getStopPoints());
        if (routeListener != null) {
            routeListener.onConfirm();
        }
        // Runs after drawing, so the event reports the newly loaded route and stops.
        trackRouteRefresh(true);
    }

    private void onRouteError(APIError e) {
        // Rethrows the error to handle it by type. When no current ride route exists, routeId is
        // cleared so that the next heartbeat with the same identifier fetches again. Other API
        // errors are only printed.
        try {
            throw e;

        } catch (CouldNotGetRiderCurrentRideRouteError couldNotGetRiderCurrentRideRouteError) {
            routeId = null;

        } catch (APIError apiError) {
            apiError.printStackTrace();
        }
        trackRouteRefresh(false);
        logger.error("GetRouteRequest failed", e);
    }

    private void onProjectionResult(RouteProjector.ProjectionResult projectionResult) throws Exception {
        List<RoutePoint> projection = projectionResult.getRoutePoints();
        this.projectedRoute = projection;
        if (routePolyline != null) {
            // The displayed line follows the projection, while routePoints keeps the full route.
            routePolyline.setPoints(toLatLngs(projection));
        }

        // Must run after setPoints, because it tests markers against the polyline's updated
        // points.
        removeMarkersOffPath();
    }

    private void onProjectionError(Throwable throwable) throws Exception {
        logger.error("Projection for IRV failed", throwable);
    }

    /**
     * A null list gives an empty result, and points without coordinates are skipped.
     */
    private List<LatLng> toLatLngs(List<RoutePoint> routePoints) {
        List<LatLng> mapPoints = new ArrayList<>();
        if (routePoints == null) {
            return mapPoints;
        }

        for (RoutePoint point : routePoints) {
            if (point.getLatLng() != null) {
                mapPoints.add(LatLngConverter.toGoogleLatLng(point.getLatLng()));
            }
        }
        return mapPoints;
    }

    private void drawRoutePolyline() {
        routePolyline = googleMap.addPolyline(new PolylineOptions()
                .addAll(toLatLngs(projectedRoute))
                .width(activity.getResources().getDimension(R.dimen.polyline_width))
                .color(ContextCompat.getColor(this.activity, R.color.ride_visualization_polyline)));
    }

    /**
     * Adds a polyline to the given list, not to the ride-route field, and a null pattern draws a
     * solid line.
     */
    private void addRoutePolyline(List<Polyline> polylines, List<LatLng> routePoints, int color, List<PatternItem> pattern) {
        PolylineOptions options = new PolylineOptions()
                .addAll(routePoints)
                .width(activity.getResources().getDimension(R.dimen.polyline_width))
                .color(color);

        if (pattern != null) {
            options.pattern(pattern);
        }
        Polyline routePolyline = googleMap.addPolyline(options);
        polylines.add(routePolyline);
    }

    /**
     * route_id may be null after a route error. The phase is "wfr" only when the status is
     * ACCEPTED, and "in-ride" otherwise, including null.
     */
    private void trackRouteRefresh(boolean success) {
        Map<String, String> customMParticleAttributes = new HashMap<>();

        if (this.heartBeat != null && this.heartBeat.getCurrentRideDetails() != null) {
            customMParticleAttributes.put("ride_id", String.valueOf(this.heartBeat.getCurrentRideDetails().getRideId()));
            customMParticleAttributes.put("rider_id", String.valueOf(this.heartBeat.getCurrentRideDetails().getRideInfo().getRiderId()));

        }
        customMParticleAttributes.put("route_id", this.routeId);
        customMParticleAttributes.put("is_route_shown", this.routePoints != null && this.routePoints.size() > 0 ? "Yes" : "No");
        customMParticleAttributes.put("is_route_tasks_shown", this.stopPointsByPosition != null && this.stopPointsByPosition.size() > 0 ? "Yes" : "No");
        customMParticleAttributes.put("get_route_successful", !success ? "No" : "Yes");
        customMParticleAttributes.put("phase", RideStatus.ACCEPTED.equals(this.rideStatus) ? "wfr" : "in-ride");


        AnalyticsLogger.logCustomProperty("route_refresh_impression", MParticle.EventType.Other, customMParticleAttributes);
    }

    private Long getCityId4() {
        return getCityRepository().getCity().getCityId();
    }

    /**
     * Creates the repository on first use if the field is null.
     */
    private CityRepository getCityRepository() {
        if (cityRepository == null) {
            cityRepository = new CityRepository(activity);
        }
        return cityRepository;
    }

    /**
     * Builds the marker positions: the first polyline point unless it equals the first stop, then
     * every non-null stop, then the last polyline point (for two or more points) unless it equals
     * the last stop. Example: points P0 to P9, stops A and B with B equal to P9 gives [P0, A, B].
     * P0 and B get edge icons and A a stop icon, unless one of them is the current stop, whose
     * icon takes precedence.
     */
    private void drawLineStops(List<LatLng> polylinePoints,
                               List<StationData> stops,
                               int stopColor) {

        List<LatLng> stopCoords = new ArrayList<>();

        int totalLatLngs = safeSize(polylinePoints);

        LatLng firstLatLng = totalLatLngs > 0 ? polylinePoints.get(0) : null;
        if (firstLatLng != null && !Objects.equals(firstLatLng, ObjectUtils.resolveOrNull(() -> stops.get(0).getLocation().getGoogleStyleLatLng()))) {
            stopCoords.add(firstLatLng);
        }

        LatLng currentStopLocation = null;
        if (safeSize(stops) > 0) {
            for (StationData stopPoint : stops) {
                LatLng stopLocation = LatLngConverter.toGoogleLatLng(stopPoint.getLocation());

                if (stopLocation != null) {
                    stopCoords.add(stopLocation);

                    if (Boolean.TRUE.equals(stopPoint.isCurrentStop())) {
                        currentStopLocation = stopLocation;
                    }
                }
            }
        }

        if (safeSize(polylinePoints) > 1) {
            LatLng lastLatLng = polylinePoints.get(polylinePoints.size() - 1);

            if (!Objects.equals(lastLatLng, ObjectUtils.resolveOrNull(() -> stops.get(stops.size() - 1).getLocation().getGoogleStyleLatLng()))) {
                stopCoords.add(lastLatLng);
            }
        }

        // The three icons are built once per call and shared by all markers in it.
        Bitmap currentStopBitmap = markerBitmapFactory.getBitmap(R.drawable.ic_current_stop, stopColor);
        Bitmap lineStopBitmap = markerBitmapFactory.loadBitmap(R.drawable.ic_line_stop, stopColor, Color.WHITE);
        Bitmap lineEdgeBitmap = markerBitmapFactory.loadBitmap(R.drawable.ic_line_edge, stopColor, Color.WHITE);

        BitmapDescriptor currentStopBmpDescriptor = fromBitmap(currentStopBitmap);
        BitmapDescriptor lineEdgeBmpDescriptor = fromBitmap(lineEdgeBitmap);
        BitmapDescriptor lineStopBmpDescriptor = fromBitmap(lineStopBitmap);

        final int sz = stopCoords.size();
        for (int i = 0; i < sz; i++) {
            LatLng stopLoc = stopCoords.get(i);
            // The current stop is matched by position, so any listed position equal to it gets the
            // current-stop icon.
            boolean isCurrentStop = stopLoc.equals(currentStopLocation);
            boolean isEdge = (i == 0 || i == sz - 1);

            Marker marker = googleMap.addMarker(new MarkerOptions()
                    .icon(isCurrentStop ? currentStopBmpDescriptor : isEdge ? lineEdgeBmpDescriptor :lineStopBmpDescriptor)
                    .anchor(0.5f, 0.5f)
                    .zIndex(-1)
                    .position(stopLoc));
            StopMarkerHolder holder = new StopMarkerHolder(marker, isCurrentStop, isEdge);
            stopMarkerHolders.add(holder);
        }
    }

    /**
     * A null type yields a null icon. Otherwise the bitmap is rendered from a MarkerIconView the
     * first time that type is used and served from the cache after that.
     */
    @Nullable
    private BitmapDescriptor getLegMarkerIcon(@Nullable MultiLegType type) {
        if (legMarkerIcons.containsKey(type)) {
            return legMarkerIcons.get(type);
        } else if (type == null) {
            // just don't show marker
            return null;
        }

        MarkerIconView legMarker = new MarkerIconView(this.activity);
        legMarker.setMarkerResource(type.getMapMarkerId(), null);

        BitmapDescriptor positionIcon = BitmapDescriptorFactory.fromBitmap(legMarker.getBitmap());
        legMarkerIcons.put(type, positionIcon);
        return positionIcon;
    }

    /**
     * No start delay is set, so the pulse runs while the bubble fade is still waiting its 500 ms.
     */
    private ValueAnimator createPulseAnimator(float from, float to, ValueAnimator.AnimatorUpdateListener updateListener) {
        ValueAnimator pulseAnimation = ValueAnimator.ofFloat(from, to);
        pulseAnimation.setDuration(1500);
        pulseAnimation.addUpdateListener(updateListener);
        return pulseAnimation;
    }

    /**
     * The bubble is rendered from a new view on every call, and refreshMarkers calls this for each
     * marker on every heartbeat. Positions without stop details, or calls with shouldShowBubble
     * false, get the blue dot.
     */
    private BitmapDescriptor createStopIcon(LatLng stopLocation, boolean shouldShowBubble) {
        final StopPointInfo stopPointInfo = stopPointsByPosition.containsKey(stopLocation) ? stopPointsByPosition.get(stopLocation) : null;
        BitmapDescriptor signBmpDescriptor;

        if (stopPointInfo != null && shouldShowBubble) {

            StopPointInfoWindowView bubbleBlueView = new StopPointInfoWindowView(ViaRiderApplication.getInstance(), stopPointInfo, true);
            if (infoWindowPadding != null) {
                bubbleBlueView.applyPadding(infoWindowPadding, googleMap);
            }

            signBmpDescriptor = fromBitmap(bubbleBlueView.getBitmap());
        } else {
            signBmpDescriptor = fromBitmap(blueDotBitmap);
        }

        return signBmpDescriptor;
    }

    /**
     * Scales the blue dot by the animated factor, truncating to whole pixels. Example: a 20 by 20
     * dot at 1.3 becomes 26 by 26. The animator's last frame reports the end value 1.6, and that
     * frame removes the pulse marker.
     */
    private void updatePulseFrame(Marker pulse, ValueAnimator animation) {
        float offset = (float) animation.getAnimatedValue();

        final int newW = (int)(blueDotBitmap.getWidth() * offset);
        final int newH = (int)(blueDotBitmap.getHeight() * offset);

        Bitmap bmp = Bitmap.createScaledBitmap(blueDotBitmap, newW, newH, false);

        pulse.setIcon(fromBitmap(bmp));
        if (offset == 1.6f) {
            pulse.remove();
        }
    }

}
