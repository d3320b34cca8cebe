/*
 * Draws and maintains the ride's markers on a Google map: pickup, dropoff, destination, origin,
 * pending, proposal pickup, the moving vehicle and the favorite-address markers. Heartbeat
 * responses enter through onHeartBeat, which picks by ride status which markers to clear and
 * passes the vehicle position to adjustVanMarker. That method either snaps the point to a road
 * asynchronously or goes straight to setVanLocation, which creates the vehicle marker on first use
 * and afterwards slides it through the MarkerAnimator or jumps it into place. The marker fields
 * are shared state: each clear method removes a marker from the map and nulls its field, so every
 * user checks for null first. onApiError sets a flag that makes the vehicle jump instead of slide
 * on the next heartbeat, and onHeartBeat resets that flag when it finishes.
 */
package via.rider.controllers.googlemap;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import maacom.saptco.R;

import via.rider.ViaRiderApplication;
import via.rider.configurations.CustomIcon;
import via.rider.eventbus.event.MapBusyEvent;
import via.rider.eventbus.event.FavoriteSelectionState;
import via.rider.eventbus.event.VanMarkerAddedEvent;
import via.rider.frontend.entity.location.UserVisibleLocation;
import via.rider.frontend.entity.ride.DriverStateType;
import via.rider.frontend.entity.ride.RideInfo;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.request.RiderBaseRequest;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.interfaces.controller.RouteChangeListener;
import via.rider.interfaces.ServiceAreaChecker;
import via.rider.managers.HeartBeatManager;
import via.rider.model.AddressType;
import via.rider.model.SerializableFavorite;
import via.rider.model.MapPoint;
import via.rider.repository.FavoriteMarkersDataRepository;
import via.rider.repository.SeasonalConfigRepository;
import via.rider.repository.repository.RepositoriesContainer;
import via.rider.util.AuthNavigationUtils;
import via.rider.util.LatLngConverter;
import via.rider.util.SnapToRoadUtils;

/**
 * Extends BaseMapController, which supplies the activity and googleMap fields used throughout;
 * googleMap may be null, and most drawing methods return early in that case.
 */
public class MarkerController extends BaseMapController {

    protected static final ViaLogger LOGGER = ViaLogger.getLogger(MarkerController.class);
    /**
     * Built once in the constructor from the RideMapController; every vehicle slide goes through
     * it, and stopTracking also drains its handler.
     */
    private final MarkerAnimator vanAnimator;
    protected Marker dropoffMarker;
    protected Marker destinationMarker;
    protected Marker pendingMarker;
    /**
     * Wall-clock millis of the last setVanLocation call, or 0 before the first one; it serves both
     * as the slide duration and as the test for whether the gap is too long to slide.
     */
    protected long lastVanUpdateTime = 0;
    protected Marker pickupMarker;
    protected Marker proposalPickupMarker;
    protected Marker vanMarker;
    /**
     * Every vehicle marker created is appended here; clearVanMarkers removes them all, while
     * clearRemovedMarkers keeps only the one still held in vanMarker.
     */
    protected List<Marker> vanMarkers;
    protected Marker originMarker;
    /**
     * Cached sizes of the icons last applied; 0 means unknown, and the getters then fall back to
     * the default drawable's size.
     */
    private int pickupMarkerHeight = 0;
    private int dropoffMarkerHeight = 0;
    private int vanMarkerHeight = 0;
    private int dropoffMarkerWidth = 0;
    private int vanMarkerWidth = 0;
    /**
     * Read only through isPickupSelected and isDropoffSelected; while it is null both report
     * false, so refreshFavorites removes the favorite markers.
     */
    private FavoriteSelectionState selectionState;
    private RouteChangeListener routeListener;
    /**
     * Set by onApiError and cleared at the end of every onHeartBeat, so it only affects the
     * heartbeat handled right after an error.
     */
    private boolean hasApiError;

    /**
     * Its queue is cleared in clearVanMarkers and stopTracking so that nothing posted on it runs
     * after tracking ends.
     */
    private Handler handler;
    /**
     * vanCallback and mapListener both receive the constructor's listener; vanCallback gets the
     * slide progress and mapListener the unsnapped fallback position, while routeListener, set
     * separately, is told when the marker is created or jumps.
     */
    private RouteChangeListener vanCallback;
    private RouteChangeListener mapListener;
    /**
     * The in-flight snap-to-road request, kept so clearVanMarkers and stopTracking can cancel it.
     */
    private RiderBaseRequest snapRequest;
    /**
     * Stored by setServiceAreaChecker so resetServiceMarkers can redraw favorites with the same
     * checker later.
     */
    @Nullable
    private ServiceAreaChecker serviceAreaChecker;

    public MarkerController(@NonNull Activity activity, @NonNull GoogleMap googleMap, RideMapController rideMapController
            , RouteChangeListener listener) {
        super(activity, googleMap);
        this.mapListener = listener;
        // The no-argument Handler binds to the looper of the thread running the constructor.
        handler = new Handler();
        vanCallback = listener;

        vanAnimator = new MarkerAnimator(rideMapController);
    }

    /**
     * Returns null so a caller can remove the marker and clear its own field in one assignment.
     */
    private Marker removeVanMarker(@Nullable Marker vanMarker) {
        LOGGER.debug("VanMarker: removeVanMarker");
        if (vanMarker != null) {
            vanMarker.remove();
        }
        return null;
    }

    /**
     * Places the vehicle at the heartbeat position, snapped to a road when the server asks for it
     * and the point exists, otherwise unchanged; a null point leaves the marker as it is.
     */
    private void adjustVanMarker(HeartBeatResponse hbResponse, final LatLng pendingRideLatLng) {
        // Captured now because hasApiError is reset at the end of onHeartBeat, often before the
        // snap reply arrives; the copy keeps the error decision of this heartbeat for the
        // callback.
        final boolean shouldSlide = !hasApiError;
        LOGGER.debug("VanMarker: adjustVanMarker");
        if (hbResponse.getCurrentRideDetails().getRideInfo().getVanInfo().getCurrentLocation().getShouldSnap() && pendingRideLatLng != null) {
            LOGGER.debug("SNAP_LOC: request snap to road");
            // The reply comes back later through the listener; the returned request is stored so
            // it can be cancelled if tracking stops first.
            snapRequest = SnapToRoadUtils.snapToRoad(pendingRideLatLng, ViaRiderApplication.getInstance().getLocalizedResources().getString(R.string.string_google_roads_key), new SnapToRoadUtils.SnapToRoadListener() {
                @Override
                public void onSnapped(LatLng snappedPoint) {
                    LOGGER.debug("SNAP_LOC: Routing succeed");
                    // The ride status is read again at reply time, so a reply arriving after the
                    // ride has left ACCEPTED or BOARDED does not draw the vehicle again.
                    if (RideStatus.ACCEPTED.equals(HeartBeatManager.getInstance().getRideStatus()) ||
                            RideStatus.BOARDED.equals(HeartBeatManager.getInstance().getRideStatus())) {
                        setVanLocation(snappedPoint, hbResponse.getCurrentRideDetails().getRideInfo().getVanInfo().getCurrentLocation().getBearing(), shouldSlide, hbResponse.getRideSupplier());
                    }
                }

                @Override
                public void onError(Exception error) {
                    LOGGER.debug("SNAP_LOC: Routing error");
                    if (RideStatus.ACCEPTED.equals(HeartBeatManager.getInstance().getRideStatus()) ||
                            RideStatus.BOARDED.equals(HeartBeatManager.getInstance().getRideStatus())) {
                        // When snapping fails, the raw server point is used and mapListener is
                        // told about it as well.
                        setVanLocation(pendingRideLatLng, hbResponse.getCurrentRideDetails().getRideInfo().getVanInfo().getCurrentLocation().getBearing(), shouldSlide, hbResponse.getRideSupplier());
                        notifyMapListener(pendingRideLatLng, null);
                    }
                }
            });
        } else {
            LOGGER.debug("SNAP_LOC: set van loc");
            if (pendingRideLatLng != null) {
                setVanLocation(pendingRideLatLng, hbResponse.getCurrentRideDetails().getRideInfo().getVanInfo().getCurrentLocation().getBearing(), shouldSlide, hbResponse.getRideSupplier());
            }
        }
    }

    /**
     * Creates the vehicle marker on first call; later calls either animate it to the new point or
     * set its position and icon directly.
     */
    private void setVanLocation(final LatLng pendingRideLatLng, double bearing, boolean slideVan, RideSupplier rideSupplier) {
        LOGGER.debug("CHECK_BOARDING, VAN_MOVEMENT: HB response: slide van = " + slideVan);
        // Example: last update at t = 0 and now t = 45000 ms gives 45000 > 30000, so the marker
        // jumps; at t = 10000 it may slide instead.
        final boolean alignVan = (System.currentTimeMillis() - lastVanUpdateTime) > TimeUnit.SECONDS.toMillis(30L);
        if (googleMap != null) {
            // A marker removed by clearVanMarkers leaves this null, so the next update creates a
            // fresh marker rather than moving a removed one.
            if (vanMarker == null) {
                if (vanMarkers == null) {
                    vanMarkers = new ArrayList<>();
                }
                LOGGER.debug("CHECK_BOARDING, BOARDING_CHECK, !!! ADD VAN MARKER !!!");
                Drawable vanIcon = getVanIcon(rideSupplier);
                // Sizes of the icon actually used are recorded so getVanHeight and getVanWidth
                // report it rather than the default drawable.
                vanMarkerHeight = vanIcon.getIntrinsicHeight();
                vanMarkerWidth = vanIcon.getIntrinsicWidth();
                // A centered anchor with a flat marker makes the bearing rotate the icon about its
                // middle on the map plane, following the map as it tilts or turns.
                vanMarker = googleMap.addMarker(new MarkerOptions()
                        .position(pendingRideLatLng)
                        .icon(toBitmapDescriptor(vanIcon))
                        .anchor(0.5f, 0.5f)
                        .flat(true)
                        .rotation((float) bearing));
                vanMarkers.add(vanMarker);
                // routeListener is notified and the added and busy events are posted only after
                // the marker exists.
                notifyVanListener(pendingRideLatLng);
                postEvent(new VanMarkerAddedEvent());
                postEvent(new MapBusyEvent(false));
            } else {
                // Slides only when this heartbeat had no API error and the last update is at most
                // 30 seconds old.
                if (slideVan && !alignVan) {
                    // The slide lasts as long as the gap since the last update, so updates 5 s
                    // apart give a 5000 ms animation that ends about when the next update is due.
                    moveVan(pendingRideLatLng, (float) bearing, System.currentTimeMillis() - lastVanUpdateTime, vanCallback);
                    LOGGER.debug("CHECK_BOARDING, VAN_MOVEMENT: position: " + pendingRideLatLng + " duration: " + (System.currentTimeMillis() - lastVanUpdateTime));

                } else {
                    // A jump resets every marker property and the icon, so a change of ride
                    // supplier also changes the icon here.
                    LOGGER.debug("CHECK_BOARDING, setVanMarker");
                    vanMarker.setFlat(true);
                    vanMarker.setPosition(pendingRideLatLng);
                    vanMarker.setAnchor(0.5f, 0.5f);
                    vanMarker.setRotation((float) bearing);
                    Drawable vanIcon = getVanIcon(rideSupplier);
                    vanMarkerHeight = vanIcon.getIntrinsicHeight();
                    vanMarkerWidth = vanIcon.getIntrinsicWidth();
                    vanMarker.setIcon(toBitmapDescriptor(vanIcon));
                    notifyVanListener(pendingRideLatLng);
                    postEvent(new MapBusyEvent(true));
                }
            }
            // Stamped after either branch, so the next call measures its gap and slide duration
            // from this moment.
            lastVanUpdateTime = System.currentTimeMillis();
            // Forced visible here, which undoes an earlier setVanMarkerVisible(false) on every
            // update.
            vanMarker.setVisible(true);
        }
    }

    /**
     * Does nothing when either the target or the vehicle marker is missing, as after
     * clearVanMarkers.
     */
    private void moveVan(@Nullable LatLng pendingRideLatLng, float bearing, long delay, RouteChangeListener callback) {
        if (pendingRideLatLng == null || vanMarker == null) {
            LOGGER.debug("VAN_MOVEMENT: unable to perform van movement");
            return;
        }
        // Each animation step is passed to notifyVanMovement together with the callback.
        animateMarker(vanMarker, pendingRideLatLng, true, delay, (mapPoint, from, to) ->
                notifyVanMovement(callback, mapPoint, from, to)
        );
    }

    /**
     * The visible origin marker wins over the camera centre as the point that dropoff favorites
     * are measured from.
     */
    private LatLng getReferenceLocation(@NonNull CameraPosition cameraPosition) {
        if (originMarker != null && originMarker.isVisible()) {
            return originMarker.getPosition();
        }

        return cameraPosition.target;
    }

    /**
     * Great-circle distance in meters.
     */
    private double computeDistance(@NonNull LatLng from, @NonNull LatLng to) {
        return SphericalUtil.computeDistanceBetween(from, to);
    }

    private List<SerializableFavorite> getFavorites() {
        return RepositoriesContainer.getInstance().getFavoritesAddressRepository().getFavoritesList();
    }

    /**
     * Renders the drawable at its intrinsic size into an ARGB bitmap; that size must be positive,
     * because Bitmap.createBitmap rejects a zero or negative width or height.
     */
    private BitmapDescriptor toBitmapDescriptor(Drawable drawable) {
        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        // A drawable's bounds start empty, so without this step nothing would be drawn onto the
        // bitmap.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    private BitmapDescriptor getFavoriteIcon(int type) {
        return createFavoriteIcon(type);
    }

    /**
     * Type 2 selects the home drawable, type 1 the work drawable, and any other value the custom
     * one.
     */
    private BitmapDescriptor createFavoriteIcon(int type) {
        switch (type) {
            case 2:
                return AuthNavigationUtils.createMarkerIcon(activity, R.drawable.ic_fav_home_on_map);
            case 1:
                return AuthNavigationUtils.createMarkerIcon(activity, R.drawable.ic_fav_work_on_map);
            default:
                return AuthNavigationUtils.createMarkerIcon(activity, R.drawable.ic_fav_custom_on_map);
        }
    }

    /**
     * Both selection checks are false while selectionState is null.
     */
    private boolean isDropoffSelected() {
        return selectionState != null && selectionState.isDropoffActive();
    }

    private boolean isPickupSelected() {
        return selectionState != null && selectionState.isPickupActive();
    }

    /**
     * Passes the animated point on with the pickup and dropoff positions read at the moment of
     * each step.
     */
    private void notifyVanMovement(RouteChangeListener callback, MapPoint mapPoint, @Nullable LatLng pick, @Nullable LatLng dest) {
        callback.onRouteUpdated(mapPoint, pickupMarker != null ? pickupMarker.getPosition() : null,
                dropoffMarker != null ? dropoffMarker.getPosition() : null);
    }

    /**
     * Same idiom as removeVanMarker: the null result is assigned back to the caller's field.
     */
    private Marker removeMarker(@Nullable Marker marker) {
        if (marker != null) {
            marker.remove();
        }
        return null;
    }

    public void clearPendingMarker() {
        pendingMarker = removeMarker(pendingMarker);
    }

    public void clearProposalPickup() {
        if (pickupMarker != null) {
            LOGGER.debug("Remove proposal pickup marker: " + pickupMarker.getPosition());
        }
        proposalPickupMarker = removeMarker(proposalPickupMarker);
    }

    /**
     * The old destination marker is always removed and a new one added; toPin picks the
     * destination pin icon, otherwise the disabled marker icon.
     */
    public void setDestinationMarker(@NonNull LatLng destination, boolean toPin) {
        LOGGER.debug("Set destination marker: " + destination);
        if (googleMap != null) {
            if (destinationMarker != null) {
                LOGGER.debug("Set destination marker: Removing previous destination marker");
                destinationMarker.remove();
                destinationMarker = null;
            }

            destinationMarker = googleMap.addMarker(new MarkerOptions()
                    .position(destination)
                    .icon(toBitmapDescriptor(toPin ? SeasonalConfigRepository.getInstance().getIcon(CustomIcon.DESTINATION_PIN) :
                            SeasonalConfigRepository.getInstance().getIcon(CustomIcon.MARKER_DISABLED))));
        } else {
            // Without a map the earlier destination marker stays as it was.
            LOGGER.warning("Set destination marker: CANCELLED");
        }
    }

    /**
     * Created on the first call; later calls only move it, so an icon set by setDropoffIcon stays.
     */
    public void setDropoffMarker(@NonNull LatLng dropoff) {
        LOGGER.debug("Set dropoff marker: " + dropoff);
        if (googleMap == null || dropoff == null) {
            LOGGER.warning("Set dropoff marker: CANCELLED");
            return;
        }

        if (dropoffMarker == null) {
            dropoffMarker = googleMap.addMarker(new MarkerOptions()
                    .position(dropoff)
                    .icon(toBitmapDescriptor(SeasonalConfigRepository.getInstance().getIcon(CustomIcon.DROPOFF_MARKER))
                    ));
        } else {
            dropoffMarker.setPosition(dropoff);
        }
    }

    /**
     * With no dropoff marker this does nothing, and the recorded sizes are left unchanged.
     */
    public void setDropoffIcon(Drawable icon) {
        if (dropoffMarker != null) {
            dropoffMarkerHeight = icon.getIntrinsicHeight();
            dropoffMarkerWidth = icon.getIntrinsicWidth();
            dropoffMarker.setIcon(toBitmapDescriptor(icon));
        }
    }

    /**
     * Only the reference changes; existing marker fields still point at markers added to the
     * previous map.
     */
    @Override
    public void setMap(GoogleMap map) {
        this.googleMap = map;
    }

    public void setOriginIcon(Drawable icon) {
        if (originMarker != null) {
            originMarker.setIcon(toBitmapDescriptor(icon));
        }
    }

    /**
     * When animateVan is true and a pickup marker exists, it is moved and given a new icon in
     * place; otherwise any old marker is removed and a new one added.
     */
    public void setPickupMarker(@NonNull LatLng pickup, RideSupplier rideSupplier, boolean animateVan) {
        LOGGER.debug("Set pickup marker: " + pickup);
        if (googleMap == null || pickup == null) {
            LOGGER.warning("Set pickup marker: CANCELLED");
            return;
        }
        Drawable pickIcon = getPickupIcon(rideSupplier);
        // Recorded before either branch so getPickupHeight matches the icon chosen for this
        // supplier.
        pickupMarkerHeight = pickIcon.getIntrinsicHeight();
        int pickupWidth = pickIcon.getIntrinsicWidth();
        if (pickupMarker == null || !animateVan) {
            if (pickupMarker != null) {
                LOGGER.debug("Set pickup marker: Removing previous pickup marker");
                pickupMarker.remove();
                pickupMarker = null;
            }
            pickupMarker = googleMap.addMarker(new MarkerOptions()
                    .position(pickup)
                    .icon(toBitmapDescriptor(pickIcon)));
        } else {
            pickupMarker.setPosition(pickup);
            pickupMarker.setIcon(toBitmapDescriptor(pickIcon));

        }
    }

    /**
     * With no pickup marker nothing happens and the recorded height is kept.
     */
    public void setPickupIcon(Drawable icon) {
        if (pickupMarker != null) {
            pickupMarkerHeight = icon.getIntrinsicHeight();
            int width = icon.getIntrinsicWidth();
            pickupMarker.setIcon(toBitmapDescriptor(icon));
        }
    }

    public void setRouteListener(RouteChangeListener callback) {
        this.routeListener = callback;
    }

    /**
     * Entry point for all marker slides, including the vehicle's through moveVan.
     */
    public void animateMarker(@NonNull final Marker marker, @NonNull final LatLng finalPosition, final boolean hideMarker, long vanAdjustTime, @Nullable RouteChangeListener callback) {
        vanAnimator.animateTo(marker, finalPosition, hideMarker, vanAdjustTime, callback);
    }

    public void showDropoffInfo() {
        if (dropoffMarker != null) {
            dropoffMarker.showInfoWindow();
        }
    }

    /**
     * Always applies the hard-zone distance rule to dropoff favorites.
     */
    public void showFavorites(@NonNull final AddressType favoritesType, @Nullable ServiceAreaChecker serviceAreaChecker) {
        showFavoritesFiltered(favoritesType, serviceAreaChecker, true);
    }

    /**
     * Redraws every stored favorite; visibility depends on the permitted polygons and, for dropoff
     * with hardZones, on the distance from the reference location.
     */
    public void showFavoritesFiltered(@NonNull final AddressType favoritesType,
                                      @Nullable ServiceAreaChecker serviceAreaChecker,
                                      boolean hardZones) {

        if (googleMap == null) {
            return;
        }
        // Old favorite markers are removed first so repeated calls do not stack duplicates on the
        // map.
        removeFavoriteMarkers();
        for (SerializableFavorite favorite : getFavorites()) {
            LatLng latLng = new LatLng(favorite.getLatitude(), favorite.getLongitude());
            // Bottom-centre anchoring puts the tip of the pin on the favorite's coordinate.
            Marker marker = googleMap.addMarker(
                    new MarkerOptions()
                            .icon(getFavoriteIcon(favorite.getType()))
                            .anchor(0.5f, 1.0f)
                            .title(favorite.getDesc())
                            .position(latLng));

            // Inside-area test against the permitted polygons held in the repository.
            boolean inServiceArea = LatLngConverter.containsPoint(
                    RepositoriesContainer.getInstance().getPolygonsRepository().getPermittedAreas(),
                    latLng);

            // Example: a dropoff favorite inside the area 250 m from the origin is hidden, while
            // one 400 m away is shown; for pickup only the area test counts.
            if (favoritesType == AddressType.DROPOFF && hardZones) {
                boolean isVisible = inServiceArea &&
                        computeDistance(getReferenceLocation(googleMap.getCameraPosition()), latLng) > 300;
                marker.setVisible(isVisible);
            } else {
                marker.setVisible(inServiceArea);
            }

            // Hidden markers are registered too, so removeFavoriteMarkers and camera updates can
            // still find them; the second map links each marker id to its favorite.
            FavoriteMarkersDataRepository.INSTANCE.getFavoriteMarkers().add(marker);
            FavoriteMarkersDataRepository.INSTANCE.getFavoritesMarkersType().put(marker.getId(), favorite);
        }

    }

    /**
     * Cancels a pending snap request, removes the current and all earlier vehicle markers, and
     * drops everything queued on the handler.
     */
    public void clearVanMarkers() {
        LOGGER.debug("MarkerController: clearAllVanMarkers()");
        if (snapRequest != null){
            LOGGER.debug("MarkerController: canceling snap to road api");
            snapRequest.cancel();
            snapRequest = null;
        }
        vanMarker = removeVanMarker(vanMarker);
        if (vanMarkers != null && !vanMarkers.isEmpty()) {
            for (Marker marker : vanMarkers) {
                marker.remove();
            }
            vanMarkers.clear();
        }
        if (handler != null) {
            // A null token removes every callback and message queued on this handler.
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void showOriginInfo() {
        if (originMarker != null) {
            originMarker.showInfoWindow();
        }
    }

    /**
     * Clears every marker this class holds; favorite markers live in FavoriteMarkersDataRepository
     * and are not touched.
     */
    public void clearAllMarkers() {
        clearPickupMarker();
        clearDropoffMarker();
        clearOriginMarker();
        clearDestinationMarker();
        clearPendingMarker();
        clearProposalPickup();
        clearVanMarkers();
    }

    public void showPickupInfo(boolean toHide) {
        if (pickupMarker != null) {
            if (toHide) pickupMarker.hideInfoWindow();
            pickupMarker.showInfoWindow();
        }
    }

    /**
     * Delegates the visibility update of existing favorite markers to the repository.
     */
    public void updateFavoritesOnCameraChange(@Nullable ServiceAreaChecker serviceAreaChecker) {
        FavoriteMarkersDataRepository.INSTANCE.updateMarkersOnCameraChange(serviceAreaChecker);
    }

    public Marker getDestinationMarker() {
        return destinationMarker;
    }

    public Marker getDropoffMarker() {
        return dropoffMarker;
    }

    /**
     * Falls back to the default dropoff drawable until setDropoffIcon records a real size; a later
     * icon overwrites the cached value.
     */
    public int getDropoffHeight() {
        if (dropoffMarkerHeight == 0) {
            dropoffMarkerHeight = ResourcesCompat.getDrawable(ViaRiderApplication.getInstance().getResources(),
                    R.drawable.dropoff_marker, null).getIntrinsicHeight();
        }
        return dropoffMarkerHeight;
    }

    public int getDropoffWidth() {
        if (dropoffMarkerWidth == 0) {
            dropoffMarkerWidth = ResourcesCompat.getDrawable(ViaRiderApplication.getInstance().getResources(),
                    R.drawable.dropoff_marker, null).getIntrinsicWidth();
        }
        return dropoffMarkerWidth;
    }

    /**
     * Compares with ==, so a null supplier falls through to the plain pickup marker icon.
     */
    public Drawable getPickupIcon(RideSupplier rideSupplier) {
        if (rideSupplier == RideSupplier.SHARED_TAXI) {
            return SeasonalConfigRepository.getInstance().getIcon(CustomIcon.SHARED_TAXI_MARKER);
        } else if (rideSupplier == RideSupplier.VIA_EXPRESS) {
            return SeasonalConfigRepository.getInstance().getIcon(CustomIcon.VIA_EXPRESS_MARKER);
        } else if (rideSupplier == RideSupplier.PUBLIC_TRANSPORT) {
            return SeasonalConfigRepository.getInstance().getIcon(CustomIcon.PUBLIC_TRANSPORT_MARKER);
        } else {
            return SeasonalConfigRepository.getInstance().getIcon(CustomIcon.PICKUP_MARKER);
        }
    }

    public Marker getPickupMarker() {
        return pickupMarker;
    }

    /**
     * Same lazy fallback as getDropoffHeight, using the default pickup drawable.
     */
    public int getPickupHeight() {
        if (pickupMarkerHeight == 0) {
            pickupMarkerHeight = ResourcesCompat.getDrawable(ViaRiderApplication.getInstance().getResources(),
                    R.drawable.pickup_marker, null).getIntrinsicHeight();
        }
        return pickupMarkerHeight;
    }

    /**
     * rideSupplier must not be null: a switch on a null enum throws NullPointerException, unlike
     * the == chain in getPickupIcon.
     */
    public Drawable getVanIcon(RideSupplier rideSupplier) {
        switch (rideSupplier) {
            case SHARED_TAXI:
                return SeasonalConfigRepository.getInstance().getIcon(CustomIcon.TAXI_VAN_MARKER);
            case PUBLIC_TRANSPORT:
                return SeasonalConfigRepository.getInstance().getIcon(CustomIcon.PUBLIC_TRANSPORT_VAN_ICON);
            default:
                return SeasonalConfigRepository.getInstance().getIcon(CustomIcon.VAN_MARKER);
        }
    }

    public Marker getVanMarker() {
        return vanMarker;
    }

    /**
     * Lazy fallback to the default van drawable until an icon has been applied.
     */
    public int getVanHeight() {
        if (vanMarkerHeight == 0) {
            vanMarkerHeight = ResourcesCompat.getDrawable(ViaRiderApplication.getInstance().getResources(),
                    R.drawable.van_marker, null).getIntrinsicHeight();
        }
        return vanMarkerHeight;
    }

    public int getVanWidth() {
        if (vanMarkerWidth == 0) {
            vanMarkerWidth = ResourcesCompat.getDrawable(ViaRiderApplication.getInstance().getResources(),
                    R.drawable.van_marker, null).getIntrinsicWidth();
        }
        return vanMarkerWidth;
    }

    /**
     * Shows favorites for whichever single side is selected; with both selected nothing changes,
     * and with neither they are removed.
     */
    public void refreshFavorites(@Nullable ServiceAreaChecker serviceAreaChecker) {
        if (!isDropoffSelected() && !isPickupSelected()) {
            removeFavoriteMarkers();
        } else if (isPickupSelected() && !isDropoffSelected()) {
            showFavorites(AddressType.PICKUP, serviceAreaChecker);
        } else if (isDropoffSelected() && !isPickupSelected()) {
            showFavorites(AddressType.DROPOFF, serviceAreaChecker);
        }
    }

    public void hideDropoffInfo() {
        if (dropoffMarker != null) {
            dropoffMarker.hideInfoWindow();
        }
    }

    public void hideOriginInfo() {
        if (originMarker != null) {
            originMarker.hideInfoWindow();
        }
    }

    public void hidePickupInfo() {
        if (pickupMarker != null) {
            pickupMarker.hideInfoWindow();
        }
    }

    /**
     * Acts only on an existing ride whose pending status is neither searching for a driver nor no
     * available driver.
     */
    public void onHeartBeat(HeartBeatResponse response, boolean cameraMoved) {
        if ((response.getPendingRideStatus() == null || !response.getPendingRideStatus().equals(RideStatus.SEARCHING_FOR_DRIVER)) &&
                (response.getPendingRideStatus() == null || !response.getPendingRideStatus().equals(RideStatus.NO_AVAILABLE_DRIVER))
                // the ride exists
                && response.getCurrentRideDetails() != null && response.getCurrentRideDetails().getRideStatus() != null) {

            RideInfo rideInfo = response.getCurrentRideDetails().getRideInfo();

            // During reassignment the old vehicle markers are cleared, so the adjustVanMarker call
            // below creates a new marker at the new position.
            if (rideInfo.getDriverState() != null &&
                    DriverStateType.reassigning.equals(rideInfo.getDriverState().getDriverStateType())) {
                clearVanMarkers();
            }

            UserVisibleLocation vanLocation = rideInfo.getVanInfo().getCurrentLocation();
            // Needs both the vehicle location and the dropoff location; without either no marker
            // is touched.
            if (vanLocation != null && vanLocation.getLatlng() != null && rideInfo.getDropoff() != null
                    && rideInfo.getDropoff().getLocation() != null) {
                LatLng pendingRideLatLng = LatLngConverter.toGoogleLatLng(vanLocation.getLatlng());

                switch (response.getCurrentRideDetails().getRideStatus()) {
                    case ACCEPTED:
                        adjustVanMarker(response, pendingRideLatLng);
                        // In ACCEPTED the vehicle is placed first, and favorites are removed only
                        // when the camera has moved.
                        if (cameraMoved) {
                            removeFavoriteMarkers();
                        }
                        break;
                    case BOARDED:
                        // In BOARDED the pickup-side markers are cleared before the vehicle is
                        // placed, again only after a camera move.
                        if (cameraMoved) {
                            clearPickupMarker();
                            clearDestinationMarker();
                            removeFavoriteMarkers();
                            clearOriginMarker();
                        }
                        adjustVanMarker(response, pendingRideLatLng);
                        break;
                    // NO_SHOW shows pickup favorites without a service-area checker; other
                    // statuses change no markers.
                    case NO_SHOW:
                        if (cameraMoved) {
                            showFavorites(AddressType.PICKUP, null);
                        }
                        break;
                }
            }
        }
        // Reset on every heartbeat, including ignored ones, so one error affects at most the next
        // processed response.
        hasApiError = false;
    }

    /**
     * Sends the point as the route's position with no pickup and the given second point as
     * destination.
     */
    protected void notifyMapListener(@NonNull LatLng from, @NonNull LatLng to) {
        if (mapListener != null) {
            mapListener.onRouteUpdated(new MapPoint(from), null, to);
        }
    }

    /**
     * Reports the vehicle point together with the current pickup and dropoff positions, or null
     * for absent markers.
     */
    protected void notifyVanListener(@NonNull LatLng location) {
        if (routeListener != null) {
            routeListener.onRouteUpdated(new MapPoint(location),
                    pickupMarker != null ? pickupMarker.getPosition() : null,
                    dropoffMarker != null ? dropoffMarker.getPosition() : null);
        }
    }

    /**
     * The error details are not used; only the flag is set.
     */
    public void onApiError(APIError apiError) {
        hasApiError = true;
    }

    public void clearDestinationMarker() {
        destinationMarker = removeMarker(destinationMarker);
    }

    public void clearDropoffMarker() {
        dropoffMarker = removeMarker(dropoffMarker);
    }

    public void removeFavoriteMarkers() {
        FavoriteMarkersDataRepository.INSTANCE.removeFavoriteMarkers();
    }

    public void clearOriginMarker() {
        if (originMarker != null) {
            LOGGER.debug("Remove origin marker: " + originMarker.getPosition());
        }
        originMarker = removeMarker(originMarker);
    }

    public void clearPickupMarker() {
        if (pickupMarker != null) {
            LOGGER.debug("Remove pickup marker: " + pickupMarker.getPosition());
        }
        pickupMarker = removeMarker(pickupMarker);
    }

    /**
     * The check of the service area at the camera's new place; favorites are filtered with it.
     */
    public void setServiceAreaChecker(@Nullable ServiceAreaChecker serviceAreaChecker) {
        this.serviceAreaChecker = serviceAreaChecker;
        // Applies the new checker to existing favorite markers right away, not just on the next
        // camera change.
        updateFavoritesOnCameraChange(serviceAreaChecker);
    }

    /**
     * Replaces the vehicle marker's icon.
     */
    public void setVanIcon(@NonNull Drawable icon) {
        if (vanMarker != null) {
            vanMarkerHeight = icon.getIntrinsicHeight();
            vanMarkerWidth = icon.getIntrinsicWidth();
            vanMarker.setIcon(toBitmapDescriptor(icon));
        }
    }

    /**
     * Does nothing before the vehicle marker exists; the next setVanLocation makes it visible
     * again anyway.
     */
    public void setVanMarkerVisible(boolean visible) {
        if (vanMarker != null) {
            vanMarker.setVisible(visible);
        }
    }

    /**
     * Shows the ride's markers: pickup, dropoff and vehicle.
     */
    public void showRoute() {
        setRouteMarkersVisible(true);
        setVanMarkerVisible(true);
    }

    /**
     * Hides the pickup and dropoff drawn over the route; the vehicle stays.
     */
    public void hideRouteOverlay() {
        setRouteMarkersVisible(false);
    }

    /**
     * Absent markers are skipped, so this works at any stage of the ride.
     */
    private void setRouteMarkersVisible(boolean visible) {
        if (pickupMarker != null) {
            pickupMarker.setVisible(visible);
        }
        if (dropoffMarker != null) {
            dropoffMarker.setVisible(visible);
        }
    }

    /**
     * Removes the vehicle markers left behind by earlier updates, keeping the current one.
     */
    public void clearRemovedMarkers() {
        // A separate list is used because removing from vanMarkers while iterating it would throw
        // ConcurrentModificationException; markers are compared by identity.
        if (vanMarkers == null) {
            return;
        }
        List<Marker> removed = new ArrayList<>();
        for (Marker marker : vanMarkers) {
            if (marker != vanMarker) {
                marker.remove();
                removed.add(marker);
            }
        }
        vanMarkers.removeAll(removed);
    }

    /**
     * Draws the favorites again for the current selection and service area.
     */
    public void resetServiceMarkers() {
        // Favorites are removed first, so they stay removed when neither side is selected.
        removeFavoriteMarkers();
        refreshFavorites(serviceAreaChecker);
    }

    /**
     * The markers are anchored to coordinates, so they follow a scrolled or tilted map by
     * themselves; nothing is moved here.
     */
    public void scrollMarkersBy(float diffX, float diffY) {
    }

    /**
     * Stops following the vehicle: pending moves and snap-to-road requests are dropped.
     */
    public void stopTracking() {
        if (snapRequest != null) {
            snapRequest.cancel();
            snapRequest = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // Messages queued on the animator's own handler are dropped as well as this class's.
        vanAnimator.getHandler().removeCallbacksAndMessages(null);
    }
}
