/*
 * Drives the rider map: it owns camera, marker and service-polygon controllers plus three helpers,
 * and fans most map events out to those first three. It also runs two centering buttons whose
 * types decide what the next click frames: pickup with rider or pickup with van, and the van alone
 * or the van with a second point. Flags set when the user drags the map stop automatic re-framing
 * until a click clears them. Rider tracking is a my-location listener on the map that is cleared
 * before it is set. The camera controller exists only when a callback was given.
 */
package via.rider.controllers.googlemap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.SphericalUtil;
import com.mparticle.MParticle;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import maacom.saptco.R;

import via.rider.ViaRiderApplication;
import via.rider.activities.FavoritePickupDropoffActivity;
import via.rider.activities.MapActivity;
import via.rider.components.CurrentLocationButton;
import via.rider.components.InRideLocationButton;
import via.rider.components.SafeClickListener;
import via.rider.controllers.BookRideFlowController;
import via.rider.eventbus.event.ShowCurrentLocationEvent;
import via.rider.frontend.entity.location.ManualSelectionPolygon;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.ServiceAreaResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.utils.AccessibilityUtils;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.LocationUtils;
import via.rider.infra.utils.Optional;
import via.rider.interfaces.ClickListener;
import via.rider.interfaces.MapCameraListener;
import via.rider.interfaces.MapTouchListener;
import via.rider.interfaces.ServiceAreaChecker;
import via.rider.interfaces.controller.MapControllerListener;
import via.rider.interfaces.controller.OffsetListener;
import via.rider.interfaces.controller.RouteChangeListener;
import via.rider.interfaces.controller.VisibilityListener;
import via.rider.managers.MarkerManager;
import via.rider.model.AddressType;
import via.rider.model.CenteringButtonType;
import via.rider.model.InRideButtonType;
import via.rider.model.LocationSelectionState;
import via.rider.model.MapPoint;
import via.rider.model.RideRouteInfo;
import via.rider.repository.RideRepository;
import via.rider.repository.ZoomTrackingRepository;
import via.rider.util.DialogUtils;
import via.rider.util.LatLngConverter;
import via.rider.util.LocationProvider;
import via.rider.util.PermissionHelper;

/**
 * Ride map controller that coordinates the camera, ride markers, service area polygons,
 * walking directions and the location centering buttons on the map.
 */
public class RideMapController extends BaseMapController implements MapTouchListener, RouteChangeListener, MapCameraController.ControllerCallback {

    /**
     * Marker controller behind every marker getter and clear method below; setRideListener and
     * startVanTracking decide which route listener it reports to.
     */
    private MarkerController rideMarkers;
    /**
     * Camera controller, created only when the constructor gets a non-null callback;
     * setStartLocation and centerOnLocation check it for null, while the button and framing
     * methods call it directly.
     */
    private MapCameraController vanController;
    private MapPoiStyles shownAreaController;
    private WalkingDirectionsController walkingDirections;
    /**
     * Of the methods here that delegate to it, only resetServicePolygon and stopServicePolygon
     * check it for null.
     */
    public ServicePolygonController servicePolygons;
    /**
     * External route listener; onRouteUpdated forwards to it after stopping rider tracking.
     */
    private RouteChangeListener listener;
    private ZoomTrackingRepository zoomTracking;
    /**
     * Rider position at the last re-frame done by onMyLocationChanged; later fixes must be more
     * than 10 m from it to re-frame again, and it is never reset in this class.
     */
    private Location lastLocation;
    private TripTracker tripController;
    private CurrentLocationButton currentLocationButton;
    private InRideLocationButton inRideLocationButton;
    private RideRepository rideRepository;
    private RideRouteVisualizer routeDetails;
    /**
     * Camera target captured on ACTION_DOWN and by onTouchDown; onMapTouch compares it at
     * ACTION_UP to detect a drag of more than 100 m.
     */
    private LatLng lastCameraTarget = null;
    private PermissionHelper permissions = new PermissionHelper();
    /**
     * Set on the first map move while the in-ride button is visible; while true,
     * showVanInRideOnMap leaves the camera alone. Cleared by an in-ride click, clearRideModeFlags
     * or a move while that button is gone.
     */
    private boolean inRideMapMoved = false;
    /**
     * Same role for showVanInWaitForRideOnMap; it is only set while a ride id is present.
     */
    private boolean waitForRideMapMoved = false;
    /**
     * Click gate for the in-ride button: cleared on a click and restored one second later on the
     * main thread.
     */
    private boolean inRideClickEnabled = true;
    /**
     * True once setStartLocation or centerOnLocation has positioned the camera; nothing here
     * clears it.
     */
    private boolean cameraInitialized = false;
    /**
     * Whether new fixes in onLocationChanged move the camera; set by setStartLocation, cleared by
     * onTouchDown and onPause.
     */
    private boolean followingLocation = false;
    /**
     * Set when the camera moved without a label for the new spot (unlabelled centerOnLocation, a
     * latitude change, a gesture move); cleared only by a labelled centerOnLocation.
     */
    private boolean addressInvalidated = false;
    /**
     * Latest fix seen by onLocationChanged, kept even when there is no camera controller.
     */
    @Nullable
    private LatLng lastLatLng;
    /**
     * Last latitude reported to onLatitudeChanged; it starts at 0.0, so a first report of exactly
     * 0.0 does not mark the address stale.
     */
    private double lastLatitude;

    /**
     * Receives every move offset from onMapMoved; null when the three-argument constructor is
     * used.
     */
    @Nullable
    private final OffsetListener lifecycleListener;

    /**
     * Creates a new RideMapController with an offset listener.
     *
     * @param activity The hosting activity context
     * @param googleMap The Google Maps instance to control
     * @param callback Controller callback for map events; the camera controller is only created when it is set
     * @param lifecycleListener Optional listener notified when the map is moved
     */
    public RideMapController(Activity activity, GoogleMap googleMap, MapControllerListener callback, @Nullable OffsetListener lifecycleListener) {
        super(activity, googleMap);

        this.lifecycleListener = lifecycleListener;

        // Only top padding is set, so the map's center point and any framed content sit lower by
        // half that padding; the other three sides stay at 0.
        googleMap.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.map_marker_padding_top), 0, 0);
        googleMap.setIndoorEnabled(false);
        logger.debug("BOOK_FLOW, enableGestures 5");
        // Gestures are configured again in onMapLoaded; configureMapGestures explains the order
        // its settings need.
        configureMapGestures();

        // Without a callback vanController stays null, so callers that use the buttons or framing
        // methods must pass one.
        if (callback != null)
            vanController = new MapCameraController(activity, googleMap, callback, this);
        // Receives this controller twice as listener arguments.
        rideMarkers = new MarkerController(activity, googleMap, this, this);
        servicePolygons = new ServicePolygonController(activity, googleMap);
        tripController = new TripTracker(activity, googleMap);
        shownAreaController = new MapPoiStyles(activity, googleMap);
        walkingDirections = new WalkingDirectionsController(activity, googleMap);
        zoomTracking = new ZoomTrackingRepository(activity);
        rideRepository = new RideRepository(activity);
    }

    /**
     * Creates a new RideMapController without an offset listener.
     *
     * @param activity The hosting activity context
     * @param googleMap The Google Maps instance to control
     * @param callback Controller callback for map events
     */
    public RideMapController(Activity activity, GoogleMap googleMap, MapControllerListener callback) {
        this(activity, googleMap, callback, null);
    }

    /**
     * Checks if the pickup, dropoff and van markers are all present.
     *
     * @return true if all three marker types exist, false otherwise
     */
    private boolean hasAllRideMarkers() {
        // Only when all three exist does the current-location button post ShowCurrentLocationEvent
        // instead of asking for a location.
        return getPickupMarker() != null && getDropoffMarker() != null && getVanMarker() != null;
    }

    /**
     * Positive action of the location-disabled dialog; the dialog and button index are not used.
     */
    private void openLocationSettings(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        activity.startActivity(intent);
    }

    /**
     * Shows the pickup and the current location together and starts tracking the current location.
     *
     * @param pickup pickup marker
     * @param currentLocation current location
     */
    private void showPickupAndLocation(Marker pickup, Location currentLocation) {
        logger.debug("TRACKING_WAIT_FOR_RIDE: showPickupAndCurrentLocationInWaitForRide show rider + pickup, currentLoc = " + currentLocation + ", pu = " + getPickupMarker());

        // With a pickup, frames pickup and rider and starts rider tracking so later fixes re-frame
        // both; without a pickup it only centers on the rider, and with neither nothing moves.
        if ((pickup != null) && (pickup.getPosition() != null)) {
            vanController.showMyLocationAndPickup(pickup.getPosition(), currentLocation, getRideRouteCount());
            startLocationTracking();
        } else if (currentLocation != null) {
            showCurrentLocation(currentLocation);
        }
    }

    /**
     * Centers on the pickup and the current location, or only on the pickup
     * when it is far away or location services are disabled.
     */
    private void showPickupAndCurrentLocation() {
        // Switches the button to CAR so its next click takes the pickup-and-van branch of
        // onCenterButtonClicked; the zoom mode saved is LOCATION.
        currentLocationButton.setButtonType(CenteringButtonType.CAR);
        zoomTracking.setZoomMode(CenteringButtonType.LOCATION.name());
        Marker pickup = getPickupMarker();

        // A far pickup or disabled location services stops rider tracking and animates to the
        // pickup alone. A null pickup falls to the else branch and ends up centering on the rider.
        if ((pickup != null) &&
                (vanController.isFarFromLocation(pickup.getPosition()) || !LocationUtils.isLocationServicesEnabled(activity))) {
            logger.debug("TRACKING_WAIT_FOR_RIDE: showPickupAndCurrentLocationInWaitForRide (location far)");
            stopLocationTracking();
            showPickupLocation(pickup.getPosition());
        } else {
            // The fix is delivered later by LocationProvider; the pickup marker read above is the
            // one framed with it.
            LocationProvider.getInstance().requestLocation(currentLocation -> {
                showPickupAndLocation(pickup, currentLocation);
            });
        }
    }

    /**
     * Rider tracking is switched off and the marker controller's route updates are sent to this
     * controller, whose onRouteUpdated stops tracking again and forwards them to the external
     * listener.
     */
    private void startVanTracking() {
        logger.debug("LOC_TRACKING: startVanTracking() 4");

        stopLocationTracking();

        logger.debug("LOC_TRACKING: startVanTracking()");

        rideMarkers.setRouteListener(this);
    }

    /**
     * Clearing the map's my-location listener is how rider tracking stops; calling it when nothing
     * is tracked just sets null again.
     */
    public void stopLocationTracking() {
        if (googleMap != null)
            googleMap.setOnMyLocationChangeListener(null);
    }

    /**
     * Updates the current location button for the location passed to us.
     *
     * @param location current location value
     * @param currentButton button type
     */
    private void applyButtonLocation(BookRideFlowController.ButtonType currentButton, Optional<Location> location) throws Exception {
        // The throws clause matches RxJava's Consumer, which this method serves as in
        // fetchLocationAndApply.
        updateCenterButtonState(currentButton, location);
    }

    private void fetchLocationAndApply(BookRideFlowController.ButtonType currentButton, Location location) {

        // RxJava 2 rejects null items, so the possibly null fix is wrapped in Optional. The single
        // item is built on the io scheduler and handled on the main thread, where the button views
        // are changed; errors are only logged and no completion is sent.
        Observable.<Optional<Location>>create(emitter -> emitter.onNext(Optional.ofNullable(location)))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        l -> applyButtonLocation(currentButton, l),
                        error -> logger.debug(error.getMessage())
                );
    }

    /**
     * Used by centerOnCurrentLocation. Within 5 m of the camera target the button is reset to
     * normal scale, hidden and cleared; otherwise a hidden button is shown. Separately, the
     * offscreen state is set when the rider lies outside the visible region: a rider 3 m from the
     * center hides the button, a rider 2 km away outside the viewport shows it in offscreen state.
     */
    private void updateCenterButton(Location location) {
        if (currentLocationButton != null && this.googleMap != null && location != null) {

            LatLng target = getCameraTarget();
            // This Location exists only so Location.distanceTo can give the rider's distance to
            // the camera target in meters.
            Location cameraTarget = new Location("");
            cameraTarget.setLatitude(target.latitude);
            cameraTarget.setLongitude(target.longitude);

            if (location.distanceTo(cameraTarget) < 5) {
                currentLocationButton.setScaleX(1.0f);
                currentLocationButton.setScaleY(1.0f);
                currentLocationButton.setVisibility(View.GONE);
                currentLocationButton.resetLocationState();
            } else if (currentLocationButton.getVisibility() == View.GONE) {
                currentLocationButton.setVisibility(View.VISIBLE);
            }

            LatLngBounds workingArea = getVisibleBounds();

            if (!workingArea.contains(new LatLng(location.getLatitude(), location.getLongitude()))) {
                currentLocationButton.showLocationOffscreen();
            } else {
                currentLocationButton.resetLocationState();
            }
        }
    }

    /**
     * Updates the current location button for the location passed to us.
     *
     * @param currentLocation current location value
     * @param currentButton button type
     */
    private void updateCenterButtonState(BookRideFlowController.ButtonType currentButton, Optional<Location> currentLocation) {
        if (currentLocationButton != null) {

            // With the button hidden, a van on the map and location services off, the button is
            // forced to CAR.
            if (currentLocationButton.getVisibility() == View.GONE && getVanMarker() != null && !LocationUtils.isLocationServicesEnabled(ViaRiderApplication.getInstance())) {
                currentLocationButton.setButtonType(CenteringButtonType.CAR);
            }
            // A CAR button is always visible with no offscreen state, and nothing else is checked.
            if (currentLocationButton.getButtonType().equals(CenteringButtonType.CAR)) {
                currentLocationButton.resetLocationState();
                currentLocationButton.setVisibility(View.VISIBLE);
                return;
            }

            if (googleMap == null)
                return;

            LatLng target = getCameraTarget();
            Location cameraTarget = new Location("");
            cameraTarget.setLatitude(target.latitude);
            cameraTarget.setLongitude(target.longitude);

            // The 5 m default makes a missing fix fail the distance < 5 test, so without a
            // location the button is never hidden here: with an empty Optional, 5 < 5 is false and
            // a hidden button becomes visible.
            float distanceTo = 5;
            if (currentLocation.isPresent()) {
                distanceTo = currentLocation.get().distanceTo(cameraTarget);
            }

            logger.debug("CHECK_CURRENT_LOCATION, currLocation = " + currentLocation + ", cameraTarget = " + target + ", distance = " + distanceTo);

            // Hiding also needs no van marker, so while a van is shown the button stays visible
            // even when the camera sits on the rider.
            if (distanceTo < 5 && getVanMarker() == null) {
                currentLocationButton.setScaleX(1.0f);
                currentLocationButton.setScaleY(1.0f);
                currentLocationButton.setVisibility(View.GONE);
                currentLocationButton.resetLocationState();
            } else if (currentLocationButton.getVisibility() == View.GONE) {
                currentLocationButton.setVisibility(View.VISIBLE);
            }

            LatLngBounds workingArea = getVisibleBounds();

            // The offscreen state is used only when there is a fix, the flow is not on DROPOFF and
            // the rider lies outside the visible region; every other case resets it.
            if (!currentLocation.isPresent() || currentButton == BookRideFlowController.ButtonType.DROPOFF || workingArea.contains(new LatLng(currentLocation.get().getLatitude(), currentLocation.get().getLongitude()))) {
                currentLocationButton.resetLocationState();
            } else {
                currentLocationButton.showLocationOffscreen();
            }
        }
    }

    /**
     * Re-centers on the pickup and the rider once the rider moved more than 10 meters.
     *
     * @param location new location of the rider
     */
    private void onMyLocationChanged(Location location) {
        logger.debug("LOC_TRACKING: onMyLocationChange");

        // The first fix always re-frames; after that the rider must be more than 10 m from
        // lastLocation. lastLocation is only stored when a pickup exists, so without one every fix
        // keeps passing. For fixes 4 m, 8 m and 12 m from the stored point, only the third
        // re-frames.
        if (lastLocation == null ||
                (lastLocation != null && location.distanceTo(lastLocation) > 10)) {
            if (getPickupMarker() != null) {
                vanController.showMyLocationAndPickup(getPickupMarker().getPosition(), location, getRideRouteCount());
                lastLocation = location;
            }
        }
    }

    /**
     * The same polygon test backs setDestinationMarkerFor, refreshMarkersInArea and the checker
     * installed in onCameraPositionChanged.
     */
    public boolean isWithinServiceArea(LatLng trip) {
        return servicePolygons.isInsideServiceArea(trip);
    }

    /**
     * Each map event goes to the camera, marker and polygon controllers in that order; the
     * listener methods below follow the same pattern.
     */
    @Override
    public void onMapAngleChanged(float bearing, float tilt) {
        vanController.scrollCameraBy(bearing, tilt);
        rideMarkers.scrollMarkersBy(bearing, tilt);
        servicePolygons.onMapAngleChanged(bearing, tilt);
    }

    @Override
    public void onMapTouch(MotionEvent event) {
        // Touch only decides whether rider tracking stops: ACTION_DOWN records the camera target,
        // ACTION_UP stops tracking when the camera moved more than 100 m from it. A 150 m pan
        // stops tracking and clears the stored target; a 60 m pan keeps tracking and the old
        // target stays until the next ACTION_DOWN. Other actions are ignored.
        if (event != null) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    logger.debug("USER INTERACTION WITH MAP: ACTION_DOWN");
                    if (googleMap != null)
                        lastCameraTarget = googleMap.getCameraPosition().target;
                    break;
                case MotionEvent.ACTION_UP:
                    logger.debug("USER INTERACTION WITH MAP: ACTION_UP");
                    if ((lastCameraTarget != null) && (googleMap != null)) {
                        double distance = SphericalUtil.computeDistanceBetween(googleMap.getCameraPosition().target, lastCameraTarget);
                        if (distance > 100) {
                            logger.debug("USER INTERACTION WITH MAP: ACTION_UP. Stopping tracking van/user location");
                            lastCameraTarget = null;
                            logger.debug("LOC_TRACKING: stopLocationTracking() 2");
                            stopLocationTracking();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onZoomChanged(double zoom) {
        vanController.zoomBy(zoom);
        rideMarkers.onZoomChanged(zoom);
        servicePolygons.onZoomChanged(zoom);
    }

    @Override
    public void onDoubleTap() {
        logger.debug("IN_RIDE_SCROLL, onDoubleTap()");

        vanController.onDoubleTap();
        rideMarkers.onDoubleTap();
        servicePolygons.onDoubleTap();
    }

    @Override
    public void onMapScrolled() {
        logger.debug("IN_RIDE_SCROLL, onScrolled()");

        vanController.onMapScrolled();
        rideMarkers.onMapScrolled();
        servicePolygons.onMapScrolled();
    }

    /**
     * After the sub-controllers, the move is checked against both ride modes so automatic framing
     * can pause, then the offset goes to the lifecycle listener when there is one.
     */
    @Override
    public void onMapMoved(float x, float y) {
        vanController.onMapMoved(x, y);
        rideMarkers.onMapMoved(x, y);
        servicePolygons.onMapMoved(x, y);
        checkMapMovedInRideMode();
        checkMapMovedInWaitForRideMode();

        if (lifecycleListener != null) lifecycleListener.setOffset(x, y);
    }

    /**
     * On the first move while the in-ride button is visible, its type flips once so the next click
     * re-centers on the kind of view the automatic updates showed. With CAR_DROPOFF
     * showVanInRideOnMap shows the van alone; after a drag the type is CURRENT_CAR_LOCATION and a
     * click again shows the van alone. A gone button re-arms the check.
     */
    private void checkMapMovedInRideMode() {
        if (inRideLocationButton != null && inRideLocationButton.getVisibility() == View.VISIBLE && !inRideMapMoved) {
            logger.debug("IN_RIDE, checkMapMovedInRideMode, change button type");
            inRideMapMoved = true;

            InRideButtonType newType = inRideLocationButton.getButtonType() == InRideButtonType.CAR_DROPOFF
                    ? InRideButtonType.CURRENT_CAR_LOCATION
                    : InRideButtonType.CAR_DROPOFF;
            inRideLocationButton.setButtonType(newType);
        } else if (inRideLocationButton != null && inRideLocationButton.getVisibility() == View.GONE) {
            inRideMapMoved = false;
        }
    }

    /**
     * Only counts during a ride: a null or empty ride id leaves the flag untouched. The first move
     * with the current-location button visible freezes showVanInWaitForRideOnMap, and a gone
     * button releases it.
     */
    private void checkMapMovedInWaitForRideMode() {
        if ((rideRepository.getRideId() == null) || !rideRepository.getRideId().isPresent()) {
            return;
        }

        if (currentLocationButton != null && currentLocationButton.getVisibility() == View.VISIBLE && !waitForRideMapMoved) {
            logger.debug("TRACKING_WAIT_FOR_RIDE, checkMapMovedInWaitForRideMode = true");

            waitForRideMapMoved = true;
        } else if (currentLocationButton != null && currentLocationButton.getVisibility() == View.GONE) {
            logger.debug("TRACKING_WAIT_FOR_RIDE, checkMapMovedInWaitForRideMode = false");
            waitForRideMapMoved = false;
        }
    }

    @Override
    public void onCameraIdle() {
        vanController.resetCameraToLast();
        rideMarkers.onCameraIdle();
        servicePolygons.onCameraIdle();
    }

    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        // The base class handles the map first; setGoogleMap also calls this and then hands the
        // map to the trip and walking-direction helpers, which are not updated here.
        super.onMapReady(googleMap);

        vanController.onMapReady(googleMap);
        rideMarkers.setMap(googleMap);
        servicePolygons.onMapReady(googleMap);
    }

    @Override
    public void onNightModeChanged(boolean isOn) {
        vanController.onNightModeChanged(isOn);
        rideMarkers.onNightModeChanged(isOn);
        servicePolygons.onNightModeChanged(isOn);
    }

    @Override
    public void onRouteUpdated(@NonNull MapPoint waypoint, @Nullable LatLng start, @Nullable LatLng end) {
        stopLocationTracking();

        if(listener != null)
            listener.onRouteUpdated(waypoint, start, end);
    }

    public ManualSelectionPolygon getPolygonAt(LatLng position, boolean filterAirport) {
        return servicePolygons.getPolygonAt(position, filterAirport);
    }

    public void setServiceAreaVisible(boolean isVisible) {
        // The flag is passed unchanged to setDimmed.
        servicePolygons.setDimmed(isVisible);
    }

    public void refreshMarkersInArea() {
        // Passes a predicate that is true only for positions inside a service polygon.
        rideMarkers.refreshFavorites(pos -> isLocationAllowed(pos));
    }

    private boolean isLocationAllowed(LatLng pos) {
        return servicePolygons.isInsideServiceArea(pos);
    }

    public void setRideStatus(@NonNull MapCameraListener listener) {
        vanController.addCameraListener(listener);
    }

    public void addMarker(LatLng position, String title, boolean visible, int zIndex, ClickListener clickListener) {
        vanController.addMarker(position, title, visible, zIndex, clickListener);
    }

    /**
     * Each call creates a new checker bound to isWithinServiceArea and installs it on both the POI
     * styler and the marker controller, after the polygon controller sees the new position.
     */
    public void onCameraPositionChanged(CameraPosition position) {
        servicePolygons.onCameraMoved(position);
        ServiceAreaChecker checker = this::isWithinServiceArea;
        shownAreaController.setServiceAreaChecker(checker);
        rideMarkers.setServiceAreaChecker(checker);
    }

    public void setZoomLevel(int zoomLevel) {
        vanController.setZoomLevel(zoomLevel);
    }

    public void setPickupIcon(Drawable drawable) {
        rideMarkers.setPickupIcon(drawable);
    }

    public void setDropoffIcon(Drawable drawable) {
        rideMarkers.setDropoffIcon(drawable);
    }

    public void setVanIcon(Drawable drawable) {
        rideMarkers.setVanIcon(drawable);
    }

    public void onHeartBeat(HeartBeatResponse response, boolean isPastRide) {
        rideMarkers.onHeartBeat(response, isPastRide);
    }

    public void applyServiceArea(@Nullable ServiceAreaResponse response) {
        if (response != null) {
            servicePolygons.onServiceAreaResponse(response);
        }
    }

    /**
     * setCurrentLocationButton must have run first. A LOCATION button frames pickup and rider; any
     * other type frames pickup and van, and only when a camera controller exists.
     */
    public void onCenterButtonClicked() {
        if (currentLocationButton.getButtonType().equals(CenteringButtonType.LOCATION)) {
            logger.debug("TRACKING_WAIT_FOR_RIDE, Click: Center on PU + Current Location");
            // The analytics source defaults to "wfr"; on MapActivity it becomes set_pu or set_do
            // by selection state, but a present ride id forces "wfr" again. Only MapActivity
            // clicks are tracked.
            String current = "wfr";
            // With a van on the map the button stays visible, without one it is hidden; either way
            // its offscreen state is cleared.
            if (getVanMarker() != null) {
                currentLocationButton.setVisibility(View.VISIBLE);
                currentLocationButton.resetLocationState();
            } else {
                currentLocationButton.setVisibility(View.GONE);
                currentLocationButton.resetLocationState();
            }

            if (activity instanceof MapActivity) {
                boolean isPickupScreen = (((MapActivity) activity).getLocationSelectionState() == LocationSelectionState.PICKUP);
                current = isPickupScreen ? "set_pu" : "set_do";
                if (rideRepository.getRideId().isPresent()) {
                    current = "wfr";
                }
                trackZoomClick("mylocation", current);
            }
            // Clearing the flag lets showVanInWaitForRideOnMap re-frame again after this click.
            waitForRideMapMoved = false;
            showPickupAndCurrentLocation();

        } else if (vanController != null) {
            logger.debug("TRACKING_WAIT_FOR_RIDE, Click: Center on PU + Van");
            waitForRideMapMoved = false;
            // The rider joins the van frame only when isFarFromLocation reports the pickup as not
            // far; with no pickup marker it is false, and showPickupAndVanInWaitForRide then
            // frames nothing.
            boolean includeCurrent = false;

            if (getPickupMarker() != null && !vanController.isFarFromLocation(getPickupMarker().getPosition())) {
                includeCurrent = true;
            }

            trackZoomClick("carlocation", "wfr");
            showPickupAndVanInWaitForRide(includeCurrent);
        }
    }

    /**
     * The positive button opens the system location settings; cancel has no listener.
     */
    protected void showLocationDisabledDialog() {
        DialogUtils.showDialog(activity,
                getResources().getString(R.string.please_enable_location),
                getResources().getString(R.string.open_location_settings),
                (dialog, which) -> openLocationSettings(dialog, which),
                getResources().getString(R.string.cancel),
                null,
                false);
    }

    public void setInRideLocationButton(@NonNull InRideLocationButton button) {
        inRideLocationButton = button;
        // Clicks act only on MapActivity; they clear inRideMapMoved so automatic in-ride framing
        // resumes, and hide the button when there is no van.
        inRideLocationButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (activity != null && inRideClickEnabled) {
                    inRideClickEnabled = false;

                    // Blocks repeated clicks for one second
                    ActivityUtil.scheduleOnMainThread(() -> enableInRideClick(), 1000L);

                    if (activity instanceof MapActivity) {
                        inRideMapMoved = false;

                        if (getVanMarker() != null) {
                            inRideLocationButton.setVisibility(View.VISIBLE);
                            // A CAR_DROPOFF click frames van and dropoff and switches to
                            // CURRENT_CAR_LOCATION; without a dropoff marker nothing moves and the
                            // type stays. The other type centers on the van and switches back to
                            // CAR_DROPOFF, so clicks alternate.
                            if (inRideLocationButton.getButtonType().equals(InRideButtonType.CAR_DROPOFF)) {
                                if (getDropoffMarker() != null) {
                                    logger.debug("IN_RIDE, center on car-dropoff, type = " + inRideLocationButton.getButtonType().name());

                                    inRideLocationButton.setButtonType(InRideButtonType.CURRENT_CAR_LOCATION);

                                    vanController.showBounds(getVanMarker().getPosition(), getDropoffMarker().getPosition(), true);
                                    trackZoomClick("routelocation", "in-ride");
                                }
                            } else {
                                logger.debug("IN_RIDE, center on car, type = " + inRideLocationButton.getButtonType().name());
                                inRideLocationButton.setButtonType(InRideButtonType.CAR_DROPOFF);

                                vanController.showVanLocation(getVanMarker().getPosition());
                                trackZoomClick("mylocation", "in-ride");
                            }
                        } else {
                            inRideLocationButton.setVisibility(View.GONE);
                        }
                    }
                }
            }

            // Runs on the main thread one second after a click to reopen the gate.
            private void enableInRideClick() {
                inRideClickEnabled = true;
            }
        });
    }
    public void setCurrentLocationButton(@NonNull CurrentLocationButton button) {
        currentLocationButton = button;
        // On FavoritePickupDropoffActivity, or while any of pickup, dropoff or van markers is
        // missing, a click asks for a location (permission request code 1, or the settings dialog
        // when services are off). With all three markers on MapActivity it posts
        // ShowCurrentLocationEvent; other hosts with all markers do nothing.
        currentLocationButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {

                if (activity != null) {
                    if (activity instanceof FavoritePickupDropoffActivity || !hasAllRideMarkers()) {
                        if (activity instanceof MapActivity) {
                            boolean isPickupScreen = (((MapActivity) activity).getLocationSelectionState() == LocationSelectionState.PICKUP);
                            String current = isPickupScreen ? "set_pu" : "set_do";
                            trackZoomClick("mylocation", current);
                        }
                        if (LocationUtils.isLocationServicesEnabled(activity)) {
                            permissions.requestPermission(activity,
                                    1,
                                    this::onLocationPermissionResult,
                                    PermissionHelper.LOCATION_PERMISSIONS);
                        } else {
                            showLocationDisabledDialog();
                        }
                    } else if (activity instanceof MapActivity) {
                        postEvent(new ShowCurrentLocationEvent());
                    }
                }
            }

            // On grant, a fresh fix is requested and onLocationResult centers on it; a null fix is
            // dropped.
            private void onLocationPermissionResult(Boolean granted) {
                if (granted) {
                    LocationProvider.getInstance().requestLocation(location -> onLocationResult(location));
                } else if (permissions.hasPermission(PermissionHelper.LOCATION_PERMISSIONS)) {
                    PermissionHelper.showPermissionPrompt(activity, activity.getString(R.string.permission_location_prompt), this::onPermissionSettingsResult);
                }
            }

            // Answer to the settings prompt; only acceptance opens the app's system settings page.
            private void onPermissionSettingsResult(Boolean granted) {
                logger.debug("Permissions: open permissions settings = " + granted);
                if (granted) {
                    PermissionHelper.openAppSettings(activity);
                }
            }

            private void onLocationResult(Location location) {
                if (location != null) {
                    showCurrentLocation(location);
                }
            }
        });
    }

    /**
     * ACCEPTING_PROPOSAL hides the button with no location lookup; other types fetch a fix and
     * update the button on the main thread. With no button set, ACCEPTING_PROPOSAL also takes the
     * lookup path, which then changes nothing.
     */
    @SuppressLint("CheckResult")
    public void updateButtonForType(final BookRideFlowController.ButtonType currentButton) {
        if (BookRideFlowController.ButtonType.ACCEPTING_PROPOSAL.equals(currentButton) && (currentLocationButton != null)) {
            currentLocationButton.setVisibility(View.GONE);
        } else {
            LocationProvider.getInstance().requestLocation(location -> fetchLocationAndApply(currentButton, location));
        }
    }

    public void resetMarkers() {
        rideMarkers.clearAllMarkers();
    }

    public void resetServicePolygon() {
        if (servicePolygons != null)
            servicePolygons.showServiceArea();
    }

    public void stopServicePolygon() {
        if (servicePolygons != null)
            servicePolygons.hideServiceArea();
    }

    public void hideServiceAreaBounds() {
        servicePolygons.hideBounds();
    }

    public void enablePoiStyles() {
        if (shownAreaController != null) {
            shownAreaController.setStyleEnabled(true);
        }
    }

    public void disablePoiStyles() {
        if (shownAreaController != null) {
            shownAreaController.setStyleEnabled(false);
        }
    }

    /**
     * Re-enables both kinds of automatic framing.
     */
    public void clearRideModeFlags() {
        logger.debug("TRACKING_WAIT_FOR_RIDE, resetRideMode");
        waitForRideMapMoved = false;
        inRideMapMoved = false;
    }

    public void clearServiceArea() {
        servicePolygons.reset();
    }

    public void showAddressMarker(@NonNull AddressType type) {
        rideMarkers.showFavorites(type, null);
    }

    public void showAddressMarkerAnimated(@NonNull AddressType type, boolean fromChoose) {
        rideMarkers.showFavoritesFiltered(type, null, fromChoose);
    }

    public void showSupplierLocation(LatLng position, RideSupplier supplier, boolean isDriving) {
        rideMarkers.setPickupMarker(position, supplier, isDriving);
    }

    /**
     * Animates to the pickup alone, without the rider.
     */
    public void showPickupLocation(@NonNull LatLng pickupProposalLocation) {
        vanController.animateToPosition(pickupProposalLocation);
    }

    public void showCurrentLocation(@NonNull Location location) {
        // The parameter is @NonNull, yet a null location is still ignored here.
        if (location != null) {
            vanController.setLocation(location);
        }
    }

    public void setDestinationMarkerFor(LatLng position) {
        // The destination marker is told whether its position lies inside a service polygon.
        rideMarkers.setDestinationMarker(position, isWithinServiceArea(position));
    }

    public void updateVanLocation(Location location) {
        vanController.updateVanLocation(location);
    }

    public int getPolylineCount() {
        return rideMarkers != null ? rideMarkers.getDropoffWidth() : 0;
    }

    public int getActiveRouteCount() {
        return rideMarkers != null ? rideMarkers.getVanWidth() : 0;
    }

    public void showRoute() {
        rideMarkers.showRoute();
    }

    public void hidePickupInfo() {
        rideMarkers.hidePickupInfo();
    }

    public void hideDropoffInfo() {
        // Hiding dropoff info or the route overlay also calls setZoomLevel(0) on the camera
        // controller.
        rideMarkers.hideDropoffInfo();
        setZoomLevel(0);
    }

    public void hideRouteOverlay() {
        rideMarkers.hideRouteOverlay();
        setZoomLevel(0);
    }

    public void clearRouteLines() {
        rideMarkers.clearProposalPickup();
    }

    public void refreshCurrentLocationButton() {
        if (currentLocationButton != null) {
            currentLocationButton.resetLocationState();
        }
    }

    public Marker getTripMarker() {
        return rideMarkers.getDestinationMarker();
    }

    public Marker getVanMarker() {
        return rideMarkers.getVanMarker();
    }

    public Marker getPickupMarker() {
        return rideMarkers.getPickupMarker();
    }

    public Marker getDropoffMarker() {
        return rideMarkers.getDropoffMarker();
    }

    /**
     * Clears the destination marker that setDestinationMarkerFor places; requestRouteDirections
     * calls this when directions are hidden.
     */
    public void clearPickupMarker() {
        rideMarkers.clearDestinationMarker();
    }

    public void clearDropoffMarker() {
        rideMarkers.removeFavoriteMarkers();
    }

    public void clearVanRoute() {
        rideMarkers.clearRemovedMarkers();
    }

    public void clearRideMarkers() {
        rideMarkers.clearVanMarkers();
    }

    public void resetServiceMarkers() {
        rideMarkers.resetServiceMarkers();
    }

    public void hideVanMarker() {
        rideMarkers.clearPendingMarker();
    }

    public void setVanMarkerVisible(boolean isVisible) {
        rideMarkers.setVanMarkerVisible(isVisible);
    }

    @Nullable
    public List<ManualSelectionPolygon> getServiceAreas() {
        return servicePolygons.getPolygons();
    }

    public void setShownArea(ServicePolygonController.ShownArea area) {
        servicePolygons.setShownArea(area);
    }

    public void onApiError(APIError error) {
        if(rideMarkers != null)
            rideMarkers.onApiError(error);
    }

    public void setDropoffLocation(LatLng destinationLocation) {
        rideMarkers.setDropoffMarker(destinationLocation);
    }

    public MarkerController getRideMarkerController() {
        return rideMarkers;
    }

    public MapCameraController getVanController() {
        return vanController;
    }

    /**
     * True once the camera controller reports a start position set.
     */
    public boolean isVanVisible() {
        return vanController.isStartPositionSet();
    }

    public boolean isVanFarFromPickup() {
        // Meters between the camera controller's ride target and its camera target; 30 m or more
        // counts as far, so 29.9 m gives false and 30 m gives true.
        double distance = SphericalUtil.computeDistanceBetween(LatLngConverter.toLatLng(vanController.getRideTarget()), vanController.getCameraTarget());
        return distance >= 30;
    }

    public boolean isVanMoving() {
        return vanController.isMovedByUser();
    }

    public void centerOnCurrentLocation() {
        // Only refreshes the current-location button from a new fix through updateCenterButton;
        // the camera does not move here.
        LocationProvider.getInstance().requestLocation(this::updateCenterButton);
    }

    public boolean hasVisibleRoute() {
        return servicePolygons.isCameraInside();
    }

    public int getRideRouteCount() {
        // 0 without a marker controller, otherwise rideMarkers.getPickupHeight(); this value is
        // the last argument of the pickup framing calls in this class.
        return rideMarkers != null ? rideMarkers.getPickupHeight() : 0;
    }

    public int getVisibleRouteCount() {
        return rideMarkers != null ? rideMarkers.getDropoffHeight() : 0;
    }

    public int getRouteStepCount() {
        return rideMarkers != null ? rideMarkers.getVanHeight() : 0;
    }

    public boolean isServiceAreaShown() {
        // Negation of hasNoPolygons; isServiceAreaMissing returns it unnegated.
        return !servicePolygons.hasNoPolygons();
    }

    public void showRideDetails(RideRouteInfo rideInfo) {
        walkingDirections.showRideInfo(rideInfo);
    }

    public void showRideInfoForUser(RideRouteInfo rideInfo, MarkerManager markerManager) {
        // The marker manager's items go along with the ride info.
        walkingDirections.showRideInfoWithRoute(rideInfo, markerManager.getItems());
    }

    public void showWaitForRideInitialLocation() {
        // setCurrentLocationButton must have run first. The button is always shown; when van and
        // pickup exist and the pickup counts as far, pickup and van are framed without the rider,
        // otherwise pickup and rider.
        logger.debug("TRACKING_WAIT_FOR_RIDE: showWaitForRideInitialLocation");
        currentLocationButton.setVisibility(View.VISIBLE);

        if ((getVanMarker() != null) && (getPickupMarker() != null) && vanController.isFarFromLocation(getPickupMarker().getPosition())) {
            showPickupAndVanInWaitForRide(false);
        } else {
            showPickupAndCurrentLocation();
        }
    }

    public void startLocationTracking() {
        logger.debug("LOC_TRACKING: stopLocationTracking() 5");
        // After this call at most one my-location listener, this one, is set, and each fix goes to
        // onMyLocationChanged; without a map nothing is tracked.
        stopLocationTracking();

        if (googleMap != null) {
            logger.debug("LOC_TRACKING: startCurrentLocationTracking()");
            googleMap.setOnMyLocationChangeListener(location -> {
                onMyLocationChanged(location);
            });
        }
    }

    public void showPickupAndVanInWaitForRide(boolean includeCurrentLocation) {
        logger.debug("TRACKING_WAIT_FOR_RIDE: showPickupAndVanInWaitForRide, includeCurrentLocation = " + includeCurrentLocation + ", pu = " + getPickupMarker() + ", van = " + getVanMarker());

        // Switches the button to LOCATION so its next click frames pickup and rider; zoom mode CAR
        // is saved. Framing and van tracking happen only when both van and pickup markers exist;
        // otherwise only the button type and zoom mode change.
        zoomTracking.setZoomMode(CenteringButtonType.CAR.name());
        currentLocationButton.setButtonType(CenteringButtonType.LOCATION);

        if ((getVanMarker() != null) && (getPickupMarker() != null)) {
            vanController.showBoundsWithOffset(getVanMarker().getPosition(),
                    getPickupMarker().getPosition(),
                    includeCurrentLocation,
                    vanController.getOffset(),
                    false,
                    getRideRouteCount());

            startVanTracking();
        }
    }

    public void showVanInRideOnMap(@NonNull LatLng drop, @Nullable LatLng currLoc) {
        // Skipped once the user moved the map in ride mode. Without a van marker the drop point is
        // used as the van position. With CAR_DROPOFF the van is centered alone; otherwise it is
        // framed with currLoc, which may be null.
        if (!inRideMapMoved) {
            logger.debug("IN_RIDE, showVanInRideOnMap; " + drop);

            LatLng vanMarker = drop;
            if (getVanMarker() != null) {
                vanMarker = getVanMarker().getPosition();
            }

            if (inRideLocationButton != null && inRideLocationButton.getButtonType().equals(InRideButtonType.CAR_DROPOFF)) {
                vanController.showVanLocation(vanMarker);
            } else {
                vanController.showBounds(vanMarker, currLoc, true);
            }
        }
    }

    public void showVanInWaitForRideOnMap() {
        logger.debug("TRACKING_WAIT_FOR_RIDE, showVanInWaitForRideOnMap: mIsMapMovedInWaitForRideMode = " + waitForRideMapMoved);
        // Re-frames pickup and van only when the user has not moved the map, the button is in
        // LOCATION mode (which showPickupAndVanInWaitForRide sets) and both markers exist.
        if (!waitForRideMapMoved) {
            if ((currentLocationButton != null) && currentLocationButton.getButtonType().equals(CenteringButtonType.LOCATION) &&
                    (getPickupMarker() != null) && (getVanMarker() != null)) {
                // The current location is included only when the pickup is not far away
                boolean includeCurrentLocation = !vanController.isFarFromLocation(getPickupMarker().getPosition());

                vanController.showBoundsWithOffset(getVanMarker().getPosition(),
                        getPickupMarker().getPosition(),
                        includeCurrentLocation,
                        vanController.getOffset(),
                        false,
                        getRideRouteCount());
            }
        }
    }

    public void setRideListener(RouteChangeListener listener) {
        // Installs the listener directly on the marker controller too; a later startVanTracking
        // replaces that with this controller, which still forwards to the stored listener.
        this.listener = listener;

        if(rideMarkers != null)
            rideMarkers.setRouteListener(listener);
    }

    public void setRouteDetails(RideRouteVisualizer routeDetailsFragment) {
        routeDetails = routeDetailsFragment;
    }

    public void requestRouteDirections(WalkingDirectionsController.Directions.DirectionsRequest request, LatLngProvider provider) {
        // The provider is read when the directions are shown, not when they are requested; hiding
        // them clears the destination marker.
        walkingDirections.requestDirections(request, new VisibilityListener() {
            @Override
            public void onShow() {
                RideMapController.this.setDestinationMarkerFor(provider.getLatLng());
            }

            @Override
            public void onHide() {
                RideMapController.this.clearPickupMarker();
            }
        });
    }

    /**
     * Tracks a click on one of the zoom buttons.
     *
     * @param eventName value sent as "zoom_mode"
     * @param eventSource value sent as "ride_screen"
     */
    public void trackZoomClick(@NonNull String eventName, @NonNull String eventSource) {

        // Logged as zoom_click; ride_id is added only while a ride id is present, and the route
        // flags, "Yes" or "No", only after setRouteDetails.
        Map<String, String> zoomPickupPropertiesMap = new HashMap<>();

        zoomPickupPropertiesMap.put("zoom_mode", eventName);
        zoomPickupPropertiesMap.put("ride_screen", eventSource);

        if ((rideRepository != null) && rideRepository.getRideId().isPresent()) {
            zoomPickupPropertiesMap.put("ride_id", String.valueOf(rideRepository.getRideId().orElse(null)));
        }

        if (routeDetails != null) {
            zoomPickupPropertiesMap.put("is_route_shown", routeDetails.hasRoutePolyline() ? "Yes" : "No");
            zoomPickupPropertiesMap.put("is_route_tasks_shown", routeDetails.hasMultipleStopMarkers() ? "Yes" : "No");
        }

        AnalyticsLogger.logCustomProperty("zoom_click", MParticle.EventType.Other, zoomPickupPropertiesMap);
    }

    public WalkingDirectionsController getWalkingDirections() {
        return walkingDirections;
    }

    /**
     * Callers must already hold a location permission, since the lint check is suppressed; without
     * a map nothing happens.
     */
    @RequiresPermission(anyOf = {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"})
    @SuppressLint("MissingPermission")
    public void setMyLocationDotVisible(boolean isEnabled) {
        logger.debug("Change my location dot visibility = " + isEnabled);
        if (this.googleMap != null) {
            this.googleMap.setMyLocationEnabled(isEnabled);
        }
    }

    public void refreshTrip() {
        tripController.refresh();
    }

    public void moveMarkerTo(@NonNull LatLng point) {
        vanController.moveMarkerTo(point);
    }

    /**
     * Order matters: setAllGesturesEnabled(false) comes after the single gesture settings and
     * turns every gesture off, then zoom and scroll return unless isVoiceOverEnabled is true.
     * Moving those two lines above it would leave them disabled. Rotate and tilt stay off while
     * the compass stays on.
     */
    public void configureMapGestures() {
        if (googleMap != null) {
            boolean isVoiceOverEnabled = AccessibilityUtils.isVoiceOverEnabled();

            UiSettings uiSettings = googleMap.getUiSettings();
            uiSettings.setCompassEnabled(true);
            uiSettings.setZoomControlsEnabled(false);
            uiSettings.setRotateGesturesEnabled(false);
            uiSettings.setMyLocationButtonEnabled(false);
            uiSettings.setTiltGesturesEnabled(false);
            uiSettings.setAllGesturesEnabled(false);
            uiSettings.setZoomGesturesEnabled(!isVoiceOverEnabled);
            uiSettings.setScrollGesturesEnabled(!isVoiceOverEnabled);
            uiSettings.setMapToolbarEnabled(false);
        } else {
            logger.debug("BOOK_FLOW, mGoogleMap == null");
        }
    }

    /**
     * Supplies a position on demand; requestRouteDirections reads it only when directions are
     * shown.
     */
    public interface LatLngProvider {
        LatLng getLatLng();
    }

    /**
     * If the projection throws IllegalArgumentException, the fallback bounds hold only (0, 0), so
     * contains is false for nearly any rider position and the button shows the offscreen state.
     */
    public LatLngBounds getVisibleBounds() {
        LatLngBounds workingArea;
        try {
            workingArea = googleMap.getProjection().getVisibleRegion().latLngBounds;
        } catch (IllegalArgumentException e) {
            workingArea = LatLngBounds.builder().include(new LatLng(0, 0)).build();
        }
        return workingArea;
    }

    public void stopAllTracking() {
        // Stops the marker controller's tracking as well as rider tracking on the map.
        rideMarkers.stopTracking();

        logger.debug("LOC_TRACKING: stopLocationTracking() 1");

        stopLocationTracking();
    }

    /** Whether the camera was put at its start position; moves before it are the map's default. */
    public boolean isCameraInitialized() {
        return cameraInitialized;
    }

    /** Puts the camera at the screen's start location, once. */
    public void setStartLocation(@Nullable LatLng startLocation) {
        // Does nothing without a position or a camera controller; the move is not animated.
        if (startLocation == null || vanController == null) {
            return;
        }
        vanController.moveCameraToStartPosition(startLocation);
        cameraInitialized = true;
        // The start location is the rider's: the camera follows the rider until the map is touched.
        followingLocation = true;
    }

    /** Centers the camera on the location; a labelled move keeps the address shown for it. */
    public void centerOnLocation(@NonNull LatLng location, @Nullable String entityLabel, boolean isAnimate, int zoomRatio, @Nullable ClickListener onClickListener) {
        if (vanController == null) {
            return;
        }
        // Only a labelled move keeps the current address; a null label marks it stale. The
        // non-animated path moves at once and calls the listener right away; the animated path
        // hands the listener to the camera controller and passes zoomRatio <= 0 as a flag, so 0
        // gives true and 15 gives false.
        addressInvalidated = entityLabel == null;
        if (isAnimate) {
            vanController.animateCameraTo(location, entityLabel, zoomRatio <= 0, zoomRatio, onClickListener);
        } else {
            vanController.moveCameraToStartPosition(location);
            if (onClickListener != null) {
                onClickListener.onClick();
            }
        }
        cameraInitialized = true;
    }

    /** Whether the address shown no longer matches the camera and must be looked up again. */
    public boolean isAddressInvalidated() {
        return addressInvalidated;
    }

    /** A new fix of the rider's location; while following it the camera moves along. */
    public void onLocationChanged(@Nullable Location location) {
        if (location == null) {
            return;
        }
        // The fix is kept even without a camera controller; with one, setLocation gets every fix
        // but the camera only follows while followingLocation is true.
        lastLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        if (vanController != null) {
            vanController.setLocation(location);
            if (followingLocation) {
                vanController.animateToLocation(location);
            }
        }
    }

    public boolean isFollowingLocation() {
        return followingLocation;
    }

    /** The last location fix, or null before the first one. */
    @Nullable
    public LatLng getLastLocation() {
        return lastLatLng;
    }

    /** The map's center moved north or south; the address shown for the old one no longer holds. */
    public void onLatitudeChanged(double latitude) {
        // Exact double comparison: any change marks the address stale, while a repeated identical
        // latitude does not.
        if (latitude != lastLatitude) {
            lastLatitude = latitude;
            addressInvalidated = true;
        }
    }

    /** A finger went down: the camera stops following the rider. */
    public void onTouchDown(float x, float y) {
        // Also records the camera target, as ACTION_DOWN does, for the 100 m check at ACTION_UP in
        // onMapTouch.
        followingLocation = false;
        if (googleMap != null) {
            lastCameraTarget = googleMap.getCameraPosition().target;
        }
    }

    public void onTouchMove(float x, float y) {
        // Marks the address stale only when the base class reports the move as a gesture.
        if (isMovedByGesture()) {
            addressInvalidated = true;
        }
    }

    public void onTouchUp() {
        onGestureFinished();
    }

    @SuppressLint("MissingPermission")
    public void setMyLocationEnabled(boolean enabled) {
        // Same as setMyLocationDotVisible, so the same permission requirement holds.
        setMyLocationDotVisible(enabled);
    }

    public void updateCameraPosition(@Nullable CameraPosition cameraPosition) {
        // Null positions are ignored; any other goes through onCameraPositionChanged.
        if (cameraPosition != null) {
            onCameraPositionChanged(cameraPosition);
        }
    }

    @Nullable
    public CameraPosition getCameraPosition() {
        return googleMap != null ? googleMap.getCameraPosition() : null;
    }

    @Nullable
    public ManualSelectionPolygon findEntityForLocation(@Nullable LatLng location, boolean isFetchKnown) {
        // A null location gives null; the flag reaches the same getPolygonAt parameter as
        // getPolygonAt's filterAirport.
        if (location == null) {
            return null;
        }
        return servicePolygons.getPolygonAt(location, isFetchKnown);
    }

    public void onMapLoaded() {
        // Once the map has loaded, the gesture settings are applied again and the button's
        // offscreen state is cleared.
        configureMapGestures();
        refreshCurrentLocationButton();
    }

    /** The activity got a new map: every controller draws on it from now. */
    public void setGoogleMap(@NonNull GoogleMap map) {
        // The map reaches the camera, marker and polygon controllers through onMapReady, then the
        // trip and walking-direction helpers; the POI styler is not given it here.
        onMapReady(map);
        tripController.setMap(map);
        walkingDirections.setMap(map);
    }

    public void onPause() {
        // Stops rider tracking and following; only startLocationTracking and setStartLocation turn
        // them back on.
        stopLocationTracking();
        followingLocation = false;
    }

    public void updateState(boolean isControllerReady) {
        // Favorites are refreshed only when the caller reports the controller ready.
        if (isControllerReady) {
            refreshMarkersInArea();
        }
    }

    /** Whether the service area polygons are still to be loaded. */
    public boolean isServiceAreaMissing() {
        return servicePolygons.hasNoPolygons();
    }

    public List<ManualSelectionPolygon> getServicePolygons() {
        return servicePolygons.getPolygons();
    }
}
