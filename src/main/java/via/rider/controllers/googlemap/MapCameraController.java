/*
 * Drives the Google Map camera for the rider's map screen and turns camera activity into callbacks
 * and events. Map listeners are registered at construction and again in setMap. Their handlers
 * decide whether a move came from the user, report zoom crossings and position changes to the
 * MapControllerListener, pass idle, cancel and start notices to registered MapCameraListeners, and
 * post bus events. Public methods move or animate the camera to points, bounds, markers or a
 * stored position, and several of them record the result in lastCameraPosition so it can be
 * restored later. Flags such as animating, ignoreCameraIdle and moveRequested are set by a request
 * and consumed by a later map callback, so their meaning depends on the order in which the map
 * fires them.
 */
package via.rider.controllers.googlemap;

import android.app.Activity;
import android.location.Location;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.LiveDataReactiveStreams;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.SphericalUtil;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.List;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import maacom.saptco.R;

import via.rider.ViaRiderApplication;
import via.rider.activities.MapActivity;
import via.rider.eventbus.event.CameraStateEvent;
import via.rider.eventbus.event.CameraAnimationEvent;
import via.rider.eventbus.event.CameraAnimationFinishedEvent;
import via.rider.eventbus.event.CameraChangeEvent;
import via.rider.eventbus.event.CameraResetEvent;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.LocationUtils;
import via.rider.interfaces.ClickListener;
import via.rider.interfaces.MapCameraListener;
import via.rider.interfaces.controller.MapControllerListener;
import via.rider.managers.KioskModeManager;
import via.rider.model.MapZoomChange;
import via.rider.model.SerializableFavorite;
import via.rider.repository.CityRepository;
import via.rider.repository.FavoriteMarkersDataRepository;
import via.rider.repository.PoiDataRepository;
import via.rider.statemachine.StateMachineHolder;
import via.rider.statemachine.events.map.ClickMapMarkerEvent;
import via.rider.statemachine.payload.MapMarkerType;
import via.rider.statemachine.payload.MarkerClickPayload;
import via.rider.statemachine.states.idle.IdleState;
import via.rider.util.LatLngConverter;
import via.statemachine.Event;

public class MapCameraController extends BaseMapController {

    //region Variables
    protected static final ViaLogger logger = ViaLogger.getLogger(MapCameraController.class);
    /**
     * Duration in milliseconds passed to animateCamera by animateCameraTo and
     * showMyLocationAndPickup; the other animations use the map's default duration.
     */
    private static final int ANIMATION_LENGTH = 400;
    /**
     * Position remembered for restoring: written by dispatchCameraChange when restore is false and
     * by the bounds animation callbacks, read by moveToLastCameraPosition and resetCameraToLast.
     */
    protected CameraPosition lastCameraPosition;
    /**
     * Rider location set through setLocation; showBoundsWithOffsetInternal reads it when asked to
     * include the rider, and isFarFromLocation treats null as far.
     */
    protected Location location;
    /**
     * Created lazily by addCameraListener and keyed by the listener's class name, so at most one
     * listener per class is kept; the notify methods check for null before iterating.
     */
    private ConcurrentHashMap<String, MapCameraListener> cameraListeners;
    /**
     * Lets the map-loaded callback set in showMyLocationAndPickup run its work once per map;
     * setMap clears it for a new map.
     */
    private boolean mapLoadHandled;
    /**
     * True while a bounds animation runs; a second bounds request during that time is dropped
     * rather than queued.
     */
    private boolean animating;
    private PublishSubject<Float> zoomSubject = PublishSubject.create();
    /**
     * Emits the camera zoom on each move, skipping nulls and repeats, so moving without a zoom
     * change emits nothing new.
     */
    public Observable<Float> zoomFlowable = zoomSubject.filter(aFloat -> aFloat != null).distinctUntilChanged();
    /**
     * The same zoom stream as LiveData; the LATEST strategy keeps only the newest value when
     * observers fall behind.
     */
    public LiveData<Float> zoomLiveData = LiveDataReactiveStreams.fromPublisher(zoomFlowable.toFlowable(BackpressureStrategy.LATEST));
    /**
     * Base padding in pixels that showBounds and showMyLocationAndPickup add to their bounds
     * padding.
     */
    private int offset = 0;
    /**
     * Starts as NONE, so the first zoom read always differs and is reported to the controller.
     */
    private MapZoomChange zoomChange = MapZoomChange.NONE;
    /**
     * One-shot flag: when set, the next idle or cancel callback skips reporting the camera
     * position and clears it.
     */
    private boolean ignoreCameraIdle = false;
    /**
     * Result of the last move start: true for a gesture or for a move requested through
     * animateToPosition.
     */
    private boolean movedByUser = false;
    /**
     * Set by animateToPosition and cleared by the next move start, which then counts as
     * user-driven.
     */
    private boolean moveRequested = false;
    private boolean startPositionSet = false;

    private MapControllerListener controller;
    /**
     * Click handlers for markers added through addMarker; onMarkerClick looks here before any
     * other handling.
     */
    private final Map<Marker, ClickListener> markerClickListeners = new HashMap<>();
    @Nullable
    private via.rider.frontend.entity.location.LatLng rideTarget;

    /**
     * The listeners are held in fields so that setMap registers the same instances on a new map.
     */
    private GoogleMap.OnMarkerClickListener markerClickListener = marker -> onMarkerClick(marker);

    private GoogleMap.OnCameraMoveCanceledListener cameraMoveCanceledListener = () -> handleCameraMoveCanceled();

    private GoogleMap.OnCameraIdleListener cameraIdleListener = () -> handleCameraIdle();

    private GoogleMap.OnCameraMoveListener cameraMoveListener = () -> onCameraMoveFinished();

    private GoogleMap.OnCameraMoveStartedListener cameraMoveStartedListener = i -> {
        handleCameraMoveStarted(i);
    };
    //endregion

    //region Constructors and LifeCycle


    public MapCameraController(Activity activity, GoogleMap map,
                               MapControllerListener controller,
                               @Nullable ControllerCallback callback) {
        super(activity, map);
        new CityRepository(activity);
        this.controller = controller;
        // Registers the camera and marker listeners on the given map right away; setMap repeats
        // this for a replacement map.
        initMapListeners();
    }

    private void initMapListeners() {
        googleMap.setOnMarkerClickListener(markerClickListener);
        googleMap.setOnCameraMoveCanceledListener(cameraMoveCanceledListener);
        googleMap.setOnCameraIdleListener(cameraIdleListener);
        googleMap.setOnCameraMoveListener(cameraMoveListener);
        googleMap.setOnCameraMoveStartedListener(cameraMoveStartedListener);
        // Caps zoom at the kiosk-mode limit, which also bounds zoomBy and setZoomLevel.
        googleMap.setMaxZoomPreference(KioskModeManager.INSTANCE.getMaxZoom());
    }


    //endregion

    //region Handlers

    /**
     * Dispatches a click on a POI or favorite marker to the state machine while idle,
     * otherwise centers the camera on the clicked marker.
     */
    private boolean onMarkerClick(final Marker marker) {
        // A marker with its own click handler is handled only by it, and returning true stops the
        // map's default click behaviour.
        ClickListener markerClickListener = markerClickListeners.get(marker);
        if (markerClickListener != null) {
            markerClickListener.onClick();
            return true;
        }
        // POI and favorite clicks are routed to the state machine only while it is idle; in any
        // other state they fall through to centering.
        if (StateMachineHolder.getStateMachine().getState() instanceof IdleState) {
            PoiDataRepository poiRepository = PoiDataRepository.INSTANCE;
            // Merged POI markers are checked before single POIs, so a position that matches both
            // is dispatched as MERGED_POI.
            if (poiRepository.isInMergedMarkersLocation(marker.getPosition())) {
                StateMachineHolder.getStateMachine().dispatch(new Event.Builder(ClickMapMarkerEvent.class).setPayload(new MarkerClickPayload(MapMarkerType.MERGED_POI, 0, marker, poiRepository.getPoiEntity(marker.getPosition()), null)));
                return true;
            } else if (poiRepository.isMarkerPoi(marker.getPosition())) {
                StateMachineHolder.getStateMachine().dispatch(new Event.Builder(ClickMapMarkerEvent.class).setPayload(new MarkerClickPayload(MapMarkerType.POI, 0, marker, poiRepository.getPoiEntity(marker.getPosition()), null)));
                return true;
            } else {
                FavoriteMarkersDataRepository favoritesMarkerRepository = FavoriteMarkersDataRepository.INSTANCE;
                if (favoritesMarkerRepository.isMarkerFavorite(marker.getPosition())) {
                    SerializableFavorite favorite = favoritesMarkerRepository.getFavoriteByMaker(marker);
                    // A favorite position whose Favorite object cannot be found falls through to
                    // centering on the marker.
                    if (favorite != null) {
                        StateMachineHolder.getStateMachine().dispatch(new Event.Builder(ClickMapMarkerEvent.class).setPayload(new MarkerClickPayload(MapMarkerType.FAVORITE, favorite.getType(), marker, null, favorite)));
                        return true;
                    }
                }
            }
        }
        //Not handled above will move camera to center on marker
        postCameraEvent(CameraStateEvent.MARKER_CLICKED);
        postCameraEvent(CameraStateEvent.CHANGE_STARTED);
        // Centers on the marker at a fixed zoom of 17, whatever the current zoom is.
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(marker.getPosition())
                .zoom(17).build();
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                // Records the new position and posts a change event carrying the marker title
                // before the marker itself is posted.
                dispatchCameraChange(false, marker.getTitle());
                postCameraEvent(CameraStateEvent.CHANGE_FINISHED);
                postCameraEvent(marker);
                // Set after the animation ends so that the idle callback following this move does
                // not report the position to the controller again.
                ignoreCameraIdle = true;
            }

            @Override
            public void onCancel() {
                // A cancelled centering still posts CHANGE_FINISHED so listeners that saw
                // CHANGE_STARTED are not left waiting.
                postCameraEvent(CameraStateEvent.CHANGE_FINISHED);
            }
        });
        return true;
    }

    private void handleCameraMoveStarted(int i) {
        // A gesture, or a move started after animateToPosition, counts as moved by the user; API
        // or developer animations otherwise do not.
        movedByUser = i == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE || moveRequested;
        // Cleared right away so the request flag affects only the move that starts next.
        moveRequested = false;
        logger.debug("GEOCODER_CHECK, mMovedByUser = " + movedByUser + ", reason = " + i);
        notifyCameraMoveStarted(i);
    }

    private void onMapLoaded(LatLng latLng, Location location, int i) {
        // Only on a MapActivity and only once per map; showMyLocationAndPickup registers this
        // callback again, and the flag stops that from repeating.
        if (activity instanceof MapActivity && !mapLoadHandled) {
            showMyLocationAndPickup(latLng, location, i);
            mapLoadHandled = true;
        }
    }

    private void notifyCameraMoveCanceled() {
        if (cameraListeners != null && !cameraListeners.isEmpty()) {
            for (MapCameraListener listener : cameraListeners.values()) {
                listener.onCameraMoveCanceled();
            }
        }
        // The reset event is posted even when no camera listeners are registered.
        ViaRiderApplication.getInstance().getEventBus().post(new CameraResetEvent());
    }


    private void notifyCameraIdle() {
        if (cameraListeners != null && !cameraListeners.isEmpty()) {
            for (MapCameraListener listener : cameraListeners.values()) {
                listener.onCameraIdle();
            }
        }
        ViaRiderApplication.getInstance().getEventBus().post(new CameraResetEvent());
    }

    private void notifyCameraMoveStarted(int i) {
        if (cameraListeners != null && !cameraListeners.isEmpty()) {
            for (MapCameraListener listener : cameraListeners.values()) {
                listener.onCameraMoveStarted(i);
            }
        }
    }

    /**
     * Runs on every camera move step, so the controller's idle hook and the zoom check fire
     * repeatedly during a single gesture or animation.
     */
    private void onCameraMoveFinished() {
        if (controller != null)
            controller.onMapIdle();
        updateZoomChange();
    }

    private void handleCameraMoveCanceled() {
        // Reports the position unless a marker or titled animation asked to skip it, in which case
        // the skip is used up here.
        if (controller != null && googleMap != null && !ignoreCameraIdle)
            controller.onCameraPositionChanged(googleMap.getCameraPosition());
        else
            ignoreCameraIdle = false;
        notifyCameraMoveCanceled();
    }

    private void handleCameraIdle() {
        if (controller != null && googleMap != null && !ignoreCameraIdle)
            controller.onCameraPositionChanged(googleMap.getCameraPosition());
        else
            ignoreCameraIdle = false;
        notifyCameraIdle();
    }

    private void updateZoomChange() {
        if (googleMap != null) {
            float zoom = googleMap.getCameraPosition().zoom;
            if (zoomSubject != null) {
                zoomSubject.onNext(zoom);
            }
            // Zoom 16 is the split: 15.5 gives ZOOM_OUT and 16 gives ZOOM_IN. Going from 15.5 to
            // 17 notifies the controller once, and later moves above 16 do not notify it.
            MapZoomChange newZoomChange = zoom >= 16.0F ? MapZoomChange.ZOOM_IN : MapZoomChange.ZOOM_OUT;
            if (!newZoomChange.equals(zoomChange)) {
                if (controller != null) {
                    controller.onZoomChanged(newZoomChange);
                }
                zoomChange = newZoomChange;
            }
        }
    }

    private void dispatchCameraChange(boolean restore, String markerTitle) {
        // A restore keeps the stored position so that it can be restored again; any other change
        // overwrites it with the current camera.
        if (googleMap != null && !restore) {
            lastCameraPosition = googleMap.getCameraPosition();
        }
        postCameraEvent(new CameraChangeEvent(restore, markerTitle));
    }
    //endregion

    //region Logic
    @Override
    public LatLng getCameraTarget() {
        return googleMap.getCameraPosition().target;
    }

    private void showBoundsWithOffsetInternal(@NonNull LatLng vanLocation, @NonNull LatLng meLocation,
                                              boolean needToWithMyLocation, int styleOffset,
                                              boolean inRide, int animationOffset) {
        // Both points always go in the bounds; the rider's own location is added only when
        // requested and requires the location field to be non-null.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(vanLocation);
        builder.include(meLocation);

        if (needToWithMyLocation) {
            builder.include(new LatLng(location.getLatitude(), location.getLongitude()));
        }
        LatLngBounds bounds = builder.build();

        // Outside a ride the top map offset is added to the padding; in a ride the caller's
        // animation offset is replaced by the spacer_20 dimension.
        if (!inRide) {
            styleOffset += getResources().getDimensionPixelOffset(R.dimen.map_offset_top);
        } else {
            animationOffset = getResources().getDimensionPixelOffset(R.dimen.spacer_20);
        }

        // For example, with styleOffset 10, animationOffset 5 and a 40 px top offset outside a
        // ride, the padding becomes 55 px.
        styleOffset += animationOffset;
        CameraUpdate cameraUpdate;

        // When the two points are closer than 340 by LatLngConverter's measure, the camera centres
        // on their midpoint at zoom 16 instead of fitting bounds.
        if (LatLngConverter.computeDistance(vanLocation, meLocation) < 340.0F) {
            final LatLng midPoint = LatLngConverter.getMidpoint(vanLocation, meLocation);
            cameraUpdate = CameraUpdateFactory.newLatLngZoom(midPoint, 16.0F);
        } else {
            if (inRide) {
                logger.debug("BOARDING_CHECK, inRide, offset = " + styleOffset);
                cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, styleOffset);
            } else {
                logger.debug("BOARDING_CHECK, offset = " + styleOffset);
                cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, styleOffset);
            }
        }

        try {
            logger.debug("showVanAndLocationOnMap mIsAnimating:" + animating);
            // Only one bounds animation runs at a time; this call does nothing while one is in
            // progress.
            if (!animating) {
                animating = true;
                logger.debug("showVanAndLocationOnMap animateCamera mGoogleMap:" + googleMap);
                googleMap.animateCamera(cameraUpdate, new GoogleMap.CancelableCallback() {
                    @Override
                    public void onCancel() {
                        // Cancel and finish both store the reached position and release the
                        // animating flag, so a later bounds request can run.
                        lastCameraPosition = googleMap.getCameraPosition();
                        animating = false;

                        logger.debug("showVanAndLocationOnMap animateCamera onCancel mCameraPosition:" + lastCameraPosition);
                    }

                    @Override
                    public void onFinish() {
                        lastCameraPosition = googleMap.getCameraPosition();
                        animating = false;

                        logger.debug("showVanAndLocationOnMap animateCamera onFinish mCameraPosition:" + lastCameraPosition);
                    }
                });
            }

        } catch (Exception e) {
            // If animateCamera throws, the flag is cleared so later requests are not blocked.
            animating = false;
            logger.error("showVanAndLocationOnMap Can't animate camera", e);
        }
    }


    public void zoomToPoints(List<via.rider.frontend.entity.location.LatLng> locations, int padding){
        // The list is checked because building LatLngBounds with no points included throws.
        if (!locations.isEmpty()) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (via.rider.frontend.entity.location.LatLng latLng: locations ) {
                builder.include(latLng.getGoogleStyleLatLng());
            }
            LatLngBounds bounds = builder.build();

            logger.debug("Zooming on given points");
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, padding);
            // The camera is animated without a callback, so lastCameraPosition is not updated
            // here.
            googleMap.animateCamera(cameraUpdate);
        } else {
            logger.error("Cannot zoom on empty list");
        }
    }

    @Override
    public void scrollCameraBy(float diffX, float diffY) {
        CameraUpdate cameraUpdate =
                CameraUpdateFactory.scrollBy(diffX, diffY);
        // Moves instantly by the given pixel distances and does not touch lastCameraPosition.
        googleMap.moveCamera(cameraUpdate);
    }

    @Override
    public void setMap(GoogleMap map) {
        googleMap = map;
        // A new map has not been loaded yet, so the one-time load handling may run again for it.
        mapLoadHandled = false;
        initMapListeners();
    }

    public void addCameraListener(@NonNull MapCameraListener listener) {
        if (cameraListeners == null) {
            cameraListeners = new ConcurrentHashMap<>();
        }
        logger.debug("CAM_LISTENER: Adding map camera listener: " + listener.getClass().getCanonicalName());
        // A second listener of the same class is ignored and the first one stays registered.
        if (!cameraListeners.containsKey(listener.getClass().getName())) {
            cameraListeners.put(listener.getClass().getName(), listener);
        }
    }

    @Override
    public void moveToLastCameraPosition(boolean animate) {
        // With a stored position the camera jumps to its target, keeping the current zoom, and
        // posts a restore change. Otherwise the current position becomes the stored one.
        if (animate && lastCameraPosition != null) {
            CameraUpdate cameraUpdate =
                    CameraUpdateFactory.newLatLng(lastCameraPosition.target);
            googleMap.moveCamera(cameraUpdate);
            dispatchCameraChange(true, null);
        } else
            dispatchCameraChange(false, null);
    }

    public void animateCameraTo(LatLng latLng, final String title, boolean keepCameraZoom, int newZoom, final ClickListener callback) {
        if (googleMap != null) {
            // A non-empty title means the next idle callback will skip reporting the position; an
            // empty or null title leaves that reporting on.
            ignoreCameraIdle = !TextUtils.isEmpty(title);
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(latLng)
                    .zoom(keepCameraZoom ? googleMap.getCameraPosition().zoom : newZoom).build();
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), ANIMATION_LENGTH, new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    // Only a finished animation records the position and posts a change event; a
                    // cancelled one only runs the callback.
                    dispatchCameraChange(false, title);
                    if (callback != null)
                        callback.onClick();
                }

                @Override
                public void onCancel() {
                    // The callback runs after a cancel as well, so the caller always gets one call
                    // back per animation.
                    if (callback != null)
                        callback.onClick();
                }
            });
        }

    }

    public int getOffset() {
        return offset;
    }

    public Location getLocation() {
        return location;
    }

    public boolean isFarFromLocation(@NonNull LatLng latLng) {
        // Far means location services are off, no rider location is known, no point is given, or
        // the distance is at least 1000 metres. At 999 metres the result is false.
        return !LocationUtils.isLocationServicesEnabled(activity) || location == null || latLng == null ||
                SphericalUtil.computeDistanceBetween(new LatLng(location.getLatitude(),
                        location.getLongitude()), latLng) >= 1000.0;
    }

    public void moveCameraToStartPosition(@NonNull LatLng target) {
        logger.debug("moveCameraToStartPosition(" + target + ")");
        // Jumps without animation to zoom 17, then records the position and marks the start
        // position as set.
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition.Builder()
                        .target(target)
                        .zoom(17)
                        .build()));
        dispatchCameraChange(false, null);
        startPositionSet = true;
    }

    public void animateToLocation(@NonNull Location currentLocation) {
        animateToPosition(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));
    }

    public void animateToPosition(@NonNull LatLng latLng) {
        // Marks the coming move start as user-driven even though it comes from code.
        moveRequested = true;
        CameraPosition.Builder builder = new CameraPosition.Builder();
        builder.zoom(17);
        builder.target(latLng);
        // The start event is posted before animating, but the finished event is posted only on
        // finish, so a cancelled animation sends no finished event.
        ViaRiderApplication.getInstance().getEventBus().post(new CameraAnimationEvent(true));
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(builder.build()), new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                ViaRiderApplication.getInstance().getEventBus().post(new CameraAnimationFinishedEvent());
                dispatchCameraChange(false, null);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    @Override
    public void resetCameraToLast() {
        // Jumps to the stored target at the current zoom without posting any event; it does
        // nothing when no position is stored.
        if (lastCameraPosition != null) {
            CameraUpdate cameraUpdate =
                    CameraUpdateFactory.newLatLng(lastCameraPosition.target);
            googleMap.moveCamera(cameraUpdate);
        }
    }

    public void showMyLocationAndPickup(@NonNull LatLng pickupLocation, @NonNull Location myLocation, int animationOffset) {
        logger.debug("IN_RIDE, showMyLocAndPickup");
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(pickupLocation);
        builder.include(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()));

        LatLngBounds bounds = builder.build();

        // Padding = offset + animationOffset + top map offset; with offset 20, animationOffset 10
        // and a 40 px top offset it is 70 px.
        int fullAnimationOffset = offset + animationOffset;
        logger.debug("BOARDING_CHECK, showMyLocAndPickup, " + offset);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds,
                fullAnimationOffset + getResources().getDimensionPixelOffset(R.dimen.map_offset_top));

        try {
            // Shares the animating flag with the bounds animations, so this is skipped while one
            // of them runs.
            if (!animating) {
                animating = true;
                googleMap.animateCamera(cameraUpdate, ANIMATION_LENGTH, new GoogleMap.CancelableCallback() {
                    @Override
                    public void onCancel() {
                        lastCameraPosition = googleMap.getCameraPosition();
                        animating = false;
                    }

                    @Override
                    public void onFinish() {
                        lastCameraPosition = googleMap.getCameraPosition();
                        animating = false;
                    }
                });
            }
        } catch (IllegalStateException e) {
            animating = false;
            logger.debug("Can't animatie camera: " + e.getMessage());

        }
        // Once the map has loaded, onMapLoaded repeats this framing one time for a MapActivity.
        googleMap.setOnMapLoadedCallback(() -> onMapLoaded(pickupLocation, myLocation, animationOffset));
    }

    public void showBounds(@NonNull LatLng vanLocation, @NonNull LatLng meLocation, boolean inRide) {
        // Uses the stored offset as the style offset, with no extra animation offset and without
        // the rider's own location.
        showBoundsWithOffsetInternal(vanLocation, meLocation, false, offset, inRide, 0);
    }

    public void showBoundsWithOffset(@NonNull LatLng vanLocation, @NonNull LatLng meLocation, boolean needToWithMyLocation,
                                     int styleOffset, boolean inRide, int animationOffset) {
        showBoundsWithOffsetInternal(vanLocation, meLocation, needToWithMyLocation, styleOffset, inRide, animationOffset);
    }

    public void showVanLocation(@NonNull LatLng location) {
        logger.debug("IN_RIDE, showVanLocation");
        CameraPosition.Builder builder = new CameraPosition.Builder();
        builder.zoom(17);
        builder.target(location);
        // Animates to zoom 17 with no callback, so lastCameraPosition and the animating flag are
        // unchanged.
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(builder.build()));
    }

    public boolean isStartPositionSet() {
        return startPositionSet;
    }

    @Override
    public void zoomBy(double relativeVal) {
        // For example, at zoom 15 a relativeVal of 1.5 gives 16.5 around the same target, and a
        // negative value zooms out; the result stays within the max zoom preference.
        double zoom = googleMap.getCameraPosition().zoom;
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(googleMap.getCameraPosition().target, (float)(zoom + relativeVal));
        googleMap.moveCamera(cameraUpdate);
    }

    //endregion

    public interface ControllerCallback {
    }

    public boolean isMovedByUser() {
        return movedByUser;
    }

    /**
     * Adds a marker of the screen's own; a click on it goes to the given listener.
     */
    public void addMarker(LatLng position, String title, boolean visible, int zIndex, @Nullable ClickListener clickListener) {
        if (googleMap == null) {
            return;
        }
        // The click handler is stored only if the map returned a marker and a handler was given.
        Marker marker = googleMap.addMarker(new MarkerOptions().position(position).title(title).visible(visible).zIndex(zIndex));
        if (marker != null && clickListener != null) {
            markerClickListeners.put(marker, clickListener);
        }
    }

    /**
     * Keeps the camera where it is and sets its zoom.
     */
    public void setZoomLevel(int zoomLevel) {
        if (googleMap == null || googleMap.getCameraPosition() == null) {
            return;
        }
        CameraPosition current = googleMap.getCameraPosition();
        // Rebuilding the position from the current target, tilt and bearing changes only the zoom,
        // and the move is instant.
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition(current.target, zoomLevel, current.tilt, current.bearing)));
    }

    /**
     * The vehicle's newest location: it becomes the ride target the camera is compared with.
     */
    public void updateVanLocation(@Nullable Location location) {
        if (location == null) {
            return;
        }
        // A null location leaves the previous target in place.
        rideTarget = new via.rider.frontend.entity.location.LatLng(location.getLatitude(), location.getLongitude());
    }

    @Nullable
    public via.rider.frontend.entity.location.LatLng getRideTarget() {
        return rideTarget;
    }

    /**
     * Brings the camera's centre, where the pin stands, to the point.
     */
    public void moveMarkerTo(@NonNull LatLng point) {
        if (googleMap != null) {
            // Animates with the map's default duration and keeps the current zoom.
            googleMap.animateCamera(CameraUpdateFactory.newLatLng(point));
        }
    }

    /**
     * Tells the map screen about the camera: a CameraStateEvent for a change starting or ending,
     * or the clicked Marker itself once the camera centred on it.
     */
    private void postCameraEvent(@NonNull Object event) {
        postEvent(event);
    }
}
