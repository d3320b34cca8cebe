/*
 * Provides the shared map layer for rider screens. onCreate adds a map fragment, onStart requests
 * the GoogleMap from it, and onMapReady builds a RideMapController, styles the map, requests
 * service-area polygons and centers on the start location. Camera moves, touches and gestures
 * arrive through listener callbacks and are forwarded to that controller, while camera positions
 * are turned into an address through setAddressByLocation and the subclass hooks. The Play
 * services connection and map readiness are tracked by two flags, and the device location feed is
 * attached to the map only once both are set. Service-area requests queue caller listeners that
 * are answered when a response arrives.
 */
package via.rider.activities;

import android.annotation.SuppressLint;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import maacom.saptco.R;

import via.rider.ViaRiderApplication;
import via.rider.components.BaseRiderView;
import via.rider.components.CurrentLocationButton;
import via.rider.components.InRideLocationButton;
import via.rider.components.MapWrapperLayout;
import via.rider.controllers.RideViewsDispatcher;
import via.rider.controllers.googlemap.LocationRequestHandle;
import via.rider.controllers.googlemap.RideMapController;
import via.rider.controllers.googlemap.ServicePolygonController;
import via.rider.eventbus.event.CameraChangeEvent;
import via.rider.eventbus.event.CameraStateEvent;
import via.rider.eventbus.event.InternetConnectedEvent;
import via.rider.eventbus.event.ServiceAreaEvent;
import via.rider.fragments.MapFragment;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.location.ManualSelectionPolygon;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.request.ServiceAreaRequest;
import via.rider.frontend.response.ServiceAreaResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.Optional;
import via.rider.interfaces.ClickListener;
import via.rider.interfaces.controller.MapControllerListener;
import via.rider.model.CenteringButtonType;
import via.rider.model.MapZoomChange;
import via.rider.model.ProposalDeeplink;
import via.rider.repository.AddressHistoryRepository;
import via.rider.repository.FavoritesAddressRepository;
import via.rider.repository.SeasonalConfigRepository;
import via.rider.repository.repository.RepositoriesContainer;
import via.rider.util.AuthNavigationUtils;
import via.rider.util.EmailIntentUtils;
import via.rider.util.LocationProvider;
import via.rider.util.PermissionHelper;
import via.rider.util.PhoneMaskUtils;

public abstract class BaseMapActivity extends PaymentMethodActivity
        implements
        BaseRiderView.MapGestureListener,
        MapControllerListener,
        OnMapReadyCallback,
        GoogleMap.OnMapLoadedCallback,
        GoogleApiClient.ConnectionCallbacks {

    private static final ViaLogger logger = ViaLogger.getLogger(BaseMapActivity.class);
    /**
     * The map fragment used to initialize the map.
     */
    protected SupportMapFragment supportMapFragment;

    /**
     * Handle for accessing Google Maps.
     */
    protected GoogleMap googleMap;

    /**
     * Looked up in initMapFragment by the container id that onCreate adds the map fragment to,
     * then asked for the map.
     */
    protected MapFragment mapFragment;

    /**
     * The custom map layout that wraps the Google Maps layout.
     */
    protected MapWrapperLayout mapWrapperLayout;

    /**
     * Given the LOCATION button type in onCreate and handed to the map controller in
     * setupController.
     */
    protected CurrentLocationButton currentLocationButton;

    /**
     * Created lazily by getLocationController, set active in onStart and inactive in onStop.
     */
    protected RideViewsDispatcher locationController;

    /**
     * While non-null, onCameraPositionChanged leaves the address untouched and only updates the
     * camera state.
     */
    protected ProposalDeeplink proposalDeeplink = null;

    /**
     * The google map controller.
     */
    private RideMapController googleMapController;
    /**
     * Is the google map ready to use?
     */
    protected boolean mapReady = false;

    /**
     * Used to connect to Google Play services.
     */
    protected GoogleApiClient googleApiClient;
    protected AddressHistoryRepository addressHistoryRepository;
    protected FavoritesAddressRepository favoritesAddressRepository;
    /**
     * Listeners waiting for a service-area response; created on the first requestServiceBounds
     * call and emptied after each response or error.
     */
    private List<ServiceBoundsListener> pendingServiceBoundsListeners;
    /**
     * The map's own listener, stored when the map activates the location source so each device fix
     * can be forwarded to the map.
     */
    private LocationSource.OnLocationChangedListener locationChangedListener;
    /**
     * Set by onConnected and cleared by onConnectionSuspended; attachLocationSource needs it
     * together with mapReady.
     */
    private boolean connected;
    /**
     * Style JSON chosen in onMapReady; poiMapStyle below is the same array with business points of
     * interest made visible.
     */
    private String defaultMapStyle;
    private String poiMapStyle;
    /**
     * Last style mode applied by setMapStyleMode.
     */
    private int mapStyleMode;
    /**
     * Handle from LocationProvider when the location source is activated, passed back on
     * deactivate to stop those updates.
     */
    private LocationCallback locationCallback;
    /**
     * Last service-area request sent, kept so onDestroy can cancel it.
     */
    private BaseRequest serviceAreaRequest;

    /**
     * Instantiates a new base map activity.
     */
    public BaseMapActivity() {
        RideSupplier supplier = RideSupplier.VIA;
        // -1 matches no mode a caller passes here, so the setMapStyleMode(0) call in onMapReady
        // takes effect the first time.
        this.mapStyleMode = -1;
    }

    /**
     * Retries the address lookup after connectivity returns, but only once the controller's camera
     * is initialized; passing null makes setAddressAndLocation fall back to the controller's last
     * location.
     */
    private void setAddressIfNeeded() {
        if (getGoogleMapController() != null && getGoogleMapController().isCameraInitialized()) {
            logger.debug("ADDRESS_ISSUES, setAddressForFirstTime()");

            setAddressAndLocation(null);
        }
    }

    /**
     * Runs from both onConnected and onMapReady, so whichever of the two finishes second performs
     * the attach. On activate the map's listener is stored and updates are requested from
     * LocationProvider with locationListener; on deactivate those updates are removed through the
     * stored callback.
     */
    private void attachLocationSource() {
        if (connected && mapReady) {
            getGoogleMapController().getGoogleMap().setLocationSource(new LocationSource() {
                @Override
                public void activate(OnLocationChangedListener onLocationChangedListener) {
                    locationChangedListener = onLocationChangedListener;

                    // The returned handle is cast to LocationRequestHandle and kept as the
                    // LocationCallback that deactivate later hands to removeLocationUpdates.
                    locationCallback = (LocationRequestHandle) LocationProvider.getInstance().requestLocationUpdates(
                        locationListener,
                        3000L,
                        true);

                    logger.debug("LocationSource activated");
                }

                @Override
                public void deactivate() {
                    LocationProvider.getInstance().removeLocationUpdates(locationCallback);

                    logger.debug("LocationSource deactivated");
                }
            });
        } else {
            logger.warning("LocationSource was not attached to map");
        }
    }

    /**
     * Each fix goes first to the map's listener when one is active, then to the controller; map
     * views are refreshed only while the controller follows the location.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (locationChangedListener != null) {
                locationChangedListener.onLocationChanged(location);
            }

            getGoogleMapController().onLocationChanged(location);

            if (getGoogleMapController().isFollowingLocation()) {
                updateMapViews();
            }
        }
    };

    /**
     * The subclass handles the response before queued listeners get its polygon list. Clearing the
     * queue afterwards matters: requestServiceBounds sends an unforced request only while the
     * queue is empty.
     */
    private void onServiceAreaResponse(@NonNull final ServiceAreaResponse response) {
        handleServiceAreaResponse(response);

        if (pendingServiceBoundsListeners != null) {
            for (ServiceBoundsListener listener : pendingServiceBoundsListeners) {
                if (listener != null) {
                    listener.onPolygonsReceived(response.getPolygonList());
                }
            }

            pendingServiceBoundsListeners.clear();
        }
    }

    /**
     * Mode 0 selects the default style and any other value the POI style; repeating the current
     * mode, or calling before the map exists, changes nothing and does not record the mode.
     */
    protected void setMapStyleMode(int mode) {
        if (mode != this.mapStyleMode && googleMap != null) {
            googleMap.setMapStyle(new MapStyleOptions(
                    mode == 0 ? defaultMapStyle : poiMapStyle));

            this.mapStyleMode = mode;
        }
    }

    @Override
    @CallSuper
    public void onTouchDown(final float x, final float y) {
        // Not null-guarded, unlike onTouchMove, so touch callbacks need the controller to exist
        // already.
        getGoogleMapController().onTouchDown(x, y);
    }

    /**
     * Check permission and if granted enable current location.
     */
    @SuppressLint("MissingPermission")
    public void enableLocationLayer() {
        // The layer is enabled only when a controller exists and location permissions are granted;
        // otherwise the call does nothing.
        if (getGoogleMapController() != null
                && PermissionHelper.hasPermissions(this, PermissionHelper.LOCATION_PERMISSIONS)) {
            getGoogleMapController().setMyLocationEnabled(true);
        }
    }

    /**
     * Finds the Google Map fragment and requests the map from it.
     */
    protected void initMapFragment() {
        // Once a map is held no second async request is made; a missing fragment also ends the
        // call, and onMapReady is then not triggered from here.
        if (googleMap != null) {
            return;
        }

        mapFragment = ((MapFragment) getSupportFragmentManager().findFragmentById(getMapContainerId()));

        if (mapFragment == null) {
            return;
        }
        // This activity is the OnMapReadyCallback, so the map arrives in onMapReady.
        mapFragment.getMapAsync(this);
    }

    /**
     * Order matters: controller readiness is refreshed first, then the camera position is pushed
     * to the controller, then subclasses refresh their views.
     */
    protected void onCameraUpdated(CameraPosition cameraPosition) {
        updateControllerState(isControllerReady());

        applyCameraPosition(cameraPosition);

        updateMapViews();
    }

    protected void applyCameraPosition(CameraPosition cameraPosition) {
        getGoogleMapController().updateCameraPosition(cameraPosition);
    }

    @Override
    public void onMapClicked() {
        mapWrapperLayout.hideMarkers();
    }

    @CallSuper
    @Override
    public void onMapTouched(boolean touchEventSourceIsGesture) {
        getGoogleMapController().onMapTouched(touchEventSourceIsGesture);
    }

    /**
     * Gets called on every camera move and sets the address accordingly.
     */
    @Override
    public void onCameraPositionChanged(@NonNull CameraPosition cameraPosition) {
        // Moves before the controller's camera is initialized are only logged, so no address
        // lookup runs for the first default camera.
        if (getGoogleMapController() == null || !getGoogleMapController().isCameraInitialized()) {
            logger.debug("GEOCODER_CHECK, FIRST default onCameraMoved: " + cameraPosition);
            return;
        }

        logger.debug(
                "GEOCODER_CHECK, onCameraMoved(): address = " +
                getCurrentAddress() +
                ", " +
                cameraPosition
        );

        // An invalidated address forces a fresh lookup by passing null as the current address; a
        // valid one is reused unless the target lies in a manual-selection polygon.
        if (proposalDeeplink == null) {
            if (getGoogleMapController().isAddressInvalidated()) {
                setAddressByLocation(cameraPosition.target, null);
            } else {
                String currentAddress = getCurrentAddress();
                setAddressByLocation(cameraPosition.target, currentAddress);
            }
        }

        // Runs for every move after initialization, whether or not a deeplink is set.
        onCameraUpdated(cameraPosition);
    }

    protected void centerOnLocation(
            LatLng location,
            String entityLabel,
            boolean isAnimate,
            int zoomRatio,
            ClickListener onClickListener) {

        // Requests the map first if it isn't held yet; while the controller still doesn't exist,
        // centering is skipped.
        initMapFragment();

        if (getGoogleMapController() != null) {
            // The shown area is reset to UNKNOWN and the camera-change hook fired before the
            // controller moves the camera.
            getGoogleMapController().setShownArea(ServicePolygonController.ShownArea.UNKNOWN);

            onCameraChangeStarted();

            getGoogleMapController().centerOnLocation(
                    location,
                    entityLabel,
                    isAnimate,
                    zoomRatio,
                    onClickListener
            );
        }
    }

    /**
     * Sets the address from the start location, then stores it on the controller; for a null start
     * location setAddressAndLocation falls back to the controller's last location, or sets
     * nothing.
     */
    public void centerOnStartLocation3() {
        final LatLng destLocation = getCurrentLocationForMapStart();

        logger.debug("CHECK_CURRENT_LOCATION, centerOnStartLocation() " +
                       "setAddressForFirstTime: " + destLocation);

        setAddressAndLocation(destLocation);

        if (getGoogleMapController() != null) {
            getGoogleMapController().setStartLocation(destLocation);
        }
    }

    @CallSuper
    @Override
    public void onGestureFinished() {
        if (getGoogleMapController() != null) {
            getGoogleMapController().onGestureFinished();
        }
    }

    /**
     * Gestures are toggled on the fragment and, once the map exists, on the map's UI settings as
     * well.
     */
    protected void setGesturesEnabled(final boolean isEnabled) {
        ((MapFragment) supportMapFragment).setGesturesEnabled(isEnabled);

        if (googleMap != null) {
            googleMap.getUiSettings().setAllGesturesEnabled(isEnabled);
        }
    }

    @CallSuper
    @Override
    public void onTouchMove(final float x, final float y) {
        if (getGoogleMapController() != null) {
            getGoogleMapController().onTouchMove(x, y);
        }
    }

    /**
     * Creates the controller lazily, but only once a map is held; before that it returns null,
     * which is why most callers here check for null.
     */
    public RideMapController getGoogleMapController() {
        if (googleMapController == null && googleMap != null) {
            googleMapController = new RideMapController(this, googleMap, this);
        }

        return googleMapController;
    }

    /**
     * Same lookup as findEntityForLocation with isFetchKnown set to true.
     */
    protected ManualSelectionPolygon findEntityForLocationDefault(
            @Nullable final LatLng location) {
        return findEntityForLocation(location, true);
    }

    /**
     * Gets the thing that defines the location.
     *
     * @param location The coordinate you want to define
     */
    protected ManualSelectionPolygon findEntityForLocation(@Nullable final LatLng location,
                                                           final boolean isFetchKnown) {
        // Returns null while there is no controller.
        return getGoogleMapController() != null ?
                getGoogleMapController().findEntityForLocation(
                        location,
                        isFetchKnown
                ) : null;
    }

    /**
     * Created on first use, so callers always get an instance.
     */
    public RideViewsDispatcher getLocationController() {
        if (locationController == null) {
            locationController = new RideViewsDispatcher();
        }
        return locationController;
    }

    /**
     * An empty value returned here makes setAddressByLocation fetch a new address.
     */
    protected abstract String getCurrentAddress();

    /**
     * Called when neither a manual polygon nor a current address supplies the address;
     * setAddressByLocation passes on a null location unchanged.
     */
    protected abstract void fetchAddressForLocation(LatLng location);

    protected void onBeforeMarkerClick() {
        logger.debug("onBeforeMarkerClick");
    }

    /**
     * Delivered on the main thread; each camera state is routed to its hook and any other state is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStateChanged(final CameraStateEvent cameraStateEvent) {
        switch (cameraStateEvent) {
            case CHANGE_STARTED:
                onCameraChangeStarted();
                break;
            case CHANGE_FINISHED:
                onCameraChangeFinished();
                break;
            case MARKER_CLICKED:
                onBeforeMarkerClick();
                break;
            default:
                break;
        }
    }

    protected void onCameraChangeFinished() {
        logger.debug("onCameraChangeFinished");
    }

    /**
     * Called when the connection to Google Play services was established.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Attaches the location source now if the map is already ready; otherwise onMapReady does
        // it.
        connected = true;
        attachLocationSource();
    }

    /**
     * Called when the connection to Google Play services was temporary suspended.
     * cause The reason for the disconnection.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        // Only the flag is cleared; an already attached location source stays on the map.
        connected = false;
    }

    protected void onCameraChangeStarted() {
        logger.debug("onCameraChangeStarted");
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Google API client with the location and places APIs
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addApi(Places.GEO_DATA_API)
                .addConnectionCallbacks(this)
                .build();
        // Results arrive in onConnected or onConnectionSuspended, registered through
        // addConnectionCallbacks above.
        googleApiClient.connect();

        this.addressHistoryRepository = new AddressHistoryRepository(this);

        mapWrapperLayout = findViewById(R.id.map_relative_layout);
        // Matched by unregister in onDestroy; the @Subscribe methods receive events only between
        // the two calls.
        ViaRiderApplication.getInstance().getEventBus().register(this);

        this.favoritesAddressRepository =
                RepositoriesContainer.getInstance().getFavoritesAddressRepository();

        // Added to the subclass's container under the tag map; initMapFragment later finds it by
        // that container id.
        supportMapFragment = MapFragment.newInstance();

        final FragmentTransaction fragmentTransaction =
                getSupportFragmentManager().beginTransaction();

        fragmentTransaction.add(getMapContainerId(), supportMapFragment, "map");
        // commit is asynchronous, so the fragment is not findable yet; the map is requested from
        // onStart instead.
        fragmentTransaction.commit();
        currentLocationButton = findViewById(R.id.ivCurrentLocation);
        currentLocationButton.setButtonType(CenteringButtonType.LOCATION);
    }

    @Override
    protected void onDestroy() {
        // Events stop first, then the pending service-area request is cancelled and Play services
        // disconnected before the superclass tears down.
        ViaRiderApplication.getInstance().getEventBus().unregister(this);

        if (this.serviceAreaRequest != null) {
            this.serviceAreaRequest.cancel();
        }
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }

        super.onDestroy();
    }

    /**
     * A double tap was received on the map.
     */
    @CallSuper
    @Override
    public void onDoubleTap() {
        // The controller handles the double tap first, then its resulting camera position is fed
        // through applyCameraPosition.
        if (getGoogleMapController() != null) {
            getGoogleMapController().onDoubleTap();
            applyCameraPosition(getGoogleMapController().getCameraPosition());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInternetConnected(final InternetConnectedEvent event) {
        // started comes from a superclass; the lookup is retried only while the activity is not
        // started, and a started activity just logs the event.
        if (!started) {
            logger.debug("ADDRESS_ISSUES, OnInternetConnectedEvent, activity is not visible, setAddressForFirstTime()");

            setAddressIfNeeded();
        } else {
            logger.debug("ADDRESS_ISSUES, OnInternetConnectedEvent, activity is visible");
        }
    }

    /**
     * Called when the map has finished loading.
     */
    @Override
    public void onMapLoaded() {
        // Refreshes controller readiness and subclass views, then notifies the controller that
        // loading finished.
        mapReady = true;
        logger.debug("CHECK_FAV_ADDRESS, MAP_LOADED");
        logger.debug("1CLICK_STEP2, CommonBaseMapActivity, onMapLoaded()");

        updateControllerState(isControllerReady());
        updateMapViews();
        getGoogleMapController().onMapLoaded();
    }

    /**
     * Called when the Google map is ready to be used.
     *
     * @param map Google Maps reference.
     */
    @Override
    public void onMapReady(final GoogleMap map) {
        logger.debug("onMapReady");

        // On a first map getGoogleMapController returns null because googleMap is still unset, so
        // the controller is built directly from map; on a later map the existing controller is
        // repointed.
        if (getGoogleMapController() == null) {
            logger.debug("onMapReady creating getGoogleMapController() instance");

            this.googleMapController = new RideMapController(this, map, this);
        }else{
            getGoogleMapController().setGoogleMap(map);
        }

        enableLocationLayer();

        setupController();

        // mapFragment was assigned in initMapFragment before getMapAsync, so it is set when this
        // callback runs.
        mapFragment.setMapController(getGoogleMapController());

        googleMap = map;

        mapReady = true;

        // The styling and callback steps below need a real map; with a null map the method stops
        // after the controller setup.
        if (googleMap == null) {
            return;
        }

        // The pickup marker drawable's pixel height is passed to the wrapper layout along with the
        // map.
        BitmapDrawable bitmapdraw =
                (BitmapDrawable) ResourcesCompat.getDrawable(
                        getResources(), R.drawable.pickup_marker, null);

        Bitmap b = bitmapdraw.getBitmap();

        final int markerHeight = b.getHeight();

        mapWrapperLayout.initialize(googleMap, markerHeight);

        // A seasonal style is preferred; an empty one falls back to the bundled raw map_style
        // resource.
        this.defaultMapStyle = SeasonalConfigRepository.getInstance().getMapStyle(this);
        if(TextUtils.isEmpty(this.defaultMapStyle)) {
            this.defaultMapStyle = PhoneMaskUtils.readRawResource(R.raw.map_style);
        }

        // Same style with business points of interest shown
        final String poiStyle = ",{\n" +
                "    \"featureType\": \"poi.business\",\n" +
                "    \"stylers\": [\n" +
                "      {\n" +
                "        \"visibility\": \"on\"\n" +
                "      }\n" +
                "    ]\n" +
                "  }]";

        // The default style is treated as a JSON array: its last character, the closing bracket,
        // is dropped and the POI entry, which carries its own closing bracket, is appended. A
        // style text [A] becomes [A,{poi.business, visibility on}].
        this.poiMapStyle =
                this.defaultMapStyle.substring(0, this.defaultMapStyle.length() - 1) + poiStyle;
        setMapStyleMode(0);

        logger.debug("CHECK_FAV_ADDRESS, getmapasync");

        // Forced and with no listener: the response reaches handleServiceAreaResponse and any
        // listeners queued in the meantime.
        requestServiceBounds(
                null,
                true,
                new RequestFailureInvestigation(getClass(), "onMapReady")
        );

        // onMapLoaded on this activity fires once the map finishes loading.
        googleMap.setOnMapLoadedCallback(this);

        setupMapCallbacks();

        initializeMapLayout();

        logger.debug("CHECK_CURRENT_LOCATION, onMapReady");

        // Centering and location attachment run last, after the subclass has set up its callbacks
        // and layout.
        centerOnStartLocation3();

        attachLocationSource();
    }

    /**
     * Marker events from the bus are reduced to position, id and title for onMarkerSelectedAt,
     * which is empty unless overridden.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMarkerSelected(final Marker selectedMarker) {
        onMarkerSelectedAt(
                selectedMarker.getPosition(),
                selectedMarker.getId(),
                selectedMarker.getTitle()
        );
    }

    /**
     * Called when the Activity is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();

        // The map fragment and controller are paused along with the activity.
        if (supportMapFragment != null) {
            supportMapFragment.onPause();
        }

        if (getGoogleMapController() != null) {
            getGoogleMapController().onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (supportMapFragment != null) {
            supportMapFragment.onResume();
        }

        // Re-checked on each resume so a location permission granted while away enables the layer.
        enableLocationLayer();
    }

    protected void onMarkerSelectedAt(final LatLng markerLatLng,
                                      final String markerId,
                                      final String markerTitle) {
    }

    /**
     * No thread mode is given, so EventBus delivers this on the posting thread. Controller
     * readiness is refreshed for every event type, not only SERVICE_AREA_LOADED.
     */
    @Subscribe
    public void onServiceAreaEvent(ServiceAreaEvent event) {
        switch (event.getType()) {
            case SERVICE_AREA_LOADED:
                onServiceAreaLoaded();
                break;

            default:
                break;
        }

        updateControllerState(isControllerReady());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSetAddress(final CameraChangeEvent event) {
        // Address events are ignored by FavoritePickupDropoffActivity instances and by any
        // activity not currently started.
        if (FavoritePickupDropoffActivity.class.isInstance(this)) {
            return;
        }

        if (started) {
            onAddressSelected(event.getAddress());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        logger.debug("onStart()");

        if (getLocationController() != null) {
            getLocationController().setActive(true);
        }

        // The map is requested only when checkPlayServices passes; otherwise onStart leaves the
        // map unloaded.
        if (EmailIntentUtils.checkPlayServices(this)) {
            initMapFragment();
        }
    }

    @Override
    protected void onStop() {
        logger.debug("onStop()");

        if (getLocationController() != null) {
            getLocationController().setActive(false);
        }

        super.onStop();
    }

    protected void onServiceAreaLoaded() {
    }

    @Override
    protected void onConnectivityRestored() {
        super.onConnectivityRestored();

        logger.debug("ADDRESS_ISSUES, onInternetConnected()");

        // Unlike onInternetConnected, this retry runs whether or not the activity is started.
        setAddressIfNeeded();
    }

    public abstract int getMapContainerId();

    public abstract void initializeMapLayout();

    public abstract void setupMapCallbacks();

    /**
     * Does nothing while there is no controller.
     */
    protected void updateControllerState(boolean isControllerReady) {
        if (getGoogleMapController() != null) {
            getGoogleMapController().updateState(isControllerReady);
        }
    }

    @CallSuper
    @Override
    public void onTouchUp() {
        // Not null-guarded, so it needs the controller to exist.
        getGoogleMapController().onTouchUp();
    }

    public void updateMapViews() {
    }

    /**
     * Chooses the address in priority order: the label of a manual whitelist polygon at the
     * location, then a non-empty currentAddress, else an asynchronous fetch. A target inside a
     * manual polygon labelled Gate A selects Gate A even when currentAddress is set.
     */
    protected void setAddressByLocation(@Nullable LatLng location, String currentAddress) {
        final ManualSelectionPolygon entity = findEntityForLocationDefault(location);
        if (entity != null && entity.isManualWhitelistSelection()) {
            onAddressSelected(entity.getLabel());
            return;
        }

        if (!TextUtils.isEmpty(currentAddress)) {
            onAddressSelected(currentAddress);
        } else {
            logger.debug("setAddressByLocation() latLng: " + location);
            fetchAddressForLocation(location);
        }
    }

    public abstract void onAddressSelected(String address);

    /**
     * Requests the map if needed and refreshes controller readiness, then sets the address from
     * the given location or, for null, the controller's last known location; returns false,
     * setting no address, only when neither exists.
     */
    public boolean setAddressAndLocation(LatLng location) {
        if (googleMap == null) {
            initMapFragment();
        }

        updateControllerState(isControllerReady());

        if (location != null) {
            setAddressByLocation(location, getCurrentAddress());

            return true;
        } else if (getGoogleMapController() != null && getGoogleMapController().getLastLocation() != null) {
            logger.debug("setAddressAndLocation() latLng: " +
                           getGoogleMapController().getLastLocation().latitude + "," +
                           getGoogleMapController().getLastLocation().longitude);

            setAddressByLocation(getGoogleMapController().getLastLocation(), getCurrentAddress());

            return true;
        } else {
            return false;
        }
    }

    @CallSuper
    @Override
    public void onLatitudeChanged(final double lastLatitude) {
        // Not null-guarded, so it must only arrive once the controller exists.
        getGoogleMapController().onLatitudeChanged(lastLatitude);
    }

    /**
     * Gives the controller the current-location button and, when the subclass supplies one, the
     * in-ride button; onMapReady calls it right after the controller exists.
     */
    protected void setupController() {
        if (getGoogleMapController() != null) {
            getGoogleMapController().setCurrentLocationButton(currentLocationButton);
            if (getInRideLocationButton() != null) {
                getGoogleMapController().setInRideLocationButton(getInRideLocationButton());
            }
        }
    }

    @CallSuper
    @Override
    public void onMapTouchEvent(MotionEvent event) {
    }

    @Override
    public void onZoomChanged(MapZoomChange change) {
    }

    /**
     * May return null; setupController then skips the in-ride button.
     */
    public abstract InRideLocationButton getInRideLocationButton();

    /**
     * Handles service area response
     *
     * @param response server response
     */
    public abstract void handleServiceAreaResponse(ServiceAreaResponse response);

    /**
     * With no service area and an empty queue, a call sends a request and queues its listener; a
     * second call while that request is in flight sends nothing but queues its listener too, and
     * both are answered in onServiceAreaResponse. Once polygons are held, an unforced call answers
     * its listener at once.
     */
    public void requestServiceBounds(
            final ServiceBoundsListener listener,
            boolean forceRequest,
            final RequestFailureInvestigation requestFailureInvestigation) {
        // Sends a request when forced, or when the service area is missing and no request is
        // already waiting. Otherwise the listener either gets the current polygons at once or,
        // while a request is in flight, is queued for its response.
        final boolean isExecuteRequest = forceRequest ||
                (
                        (getGoogleMapController() == null || getGoogleMapController().isServiceAreaMissing())
                        &&
                        (pendingServiceBoundsListeners == null
                                || pendingServiceBoundsListeners.isEmpty())
                );

        if (pendingServiceBoundsListeners == null) {
            pendingServiceBoundsListeners = new ArrayList<>();
        }

        // A listener is queued only with a request it will be answered by, sent now or in flight.
        if (listener != null && (isExecuteRequest || getGoogleMapController() == null
                || getGoogleMapController().isServiceAreaMissing())) {
            pendingServiceBoundsListeners.add(listener);
        }

        logger.debug("getServiceBounds isExecuteRequest=" +
                isExecuteRequest +
                " forceRequest=" +
                forceRequest +
                " getGoogleMapController() == null: " +
                (getGoogleMapController() == null) +
                " mPendingServiceBoundsListeners=" +
                pendingServiceBoundsListeners);

        if (isExecuteRequest) {
            // Without stored credentials no request is sent and the login flow is restarted
            // instead.
            final Optional<WhoAmI> optionalWhoAmI = credentialsRepository.getCredentials();
            if (optionalWhoAmI.isPresent()) {
                // On an error the queued listeners are dropped, so a later request can be sent.
                this.serviceAreaRequest = new ServiceAreaRequest(
                        optionalWhoAmI.get(),
                        getCityId2(),
                        getClientInfo(),
                        response -> BaseMapActivity.this.onServiceAreaResponse(response),
                        error -> {
                            logger.warning("service area request failed: " + error);
                            pendingServiceBoundsListeners.clear();
                        }
                ).setFailureInvestigation(requestFailureInvestigation);
                // Stored in serviceAreaRequest so onDestroy can cancel it; each new send replaces
                // the reference.
                this.serviceAreaRequest.send();
            } else {
                AuthNavigationUtils.restartLogin(this);
            }
        } else if (getGoogleMapController() != null && !getGoogleMapController().isServiceAreaMissing()
                && listener != null) {
            // With the area already loaded, the listener is answered synchronously with the
            // controller's current polygons.
            listener.onPolygonsReceived(getGoogleMapController().getServicePolygons());
        }
    }

    @Override
    public void onConnectionFailed2(ConnectionResult connectionResult) {
        super.onConnectionFailed2(connectionResult);

        logger.warning("onConnectionFailed()");

        // When Play services offers a resolution it is launched with request code 9000; otherwise
        // checkPlayServices is asked to handle the error.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, 9000);
            } catch (IntentSender.SendIntentException e) {
                logger.warning("connection failed: " + e);
            }
        } else {
            EmailIntentUtils.checkPlayServices(this);
        }
    }

    /**
     * False while there is no controller.
     */
    protected boolean isControllerReady() {
        return getGoogleMapController() != null && getGoogleMapController().isReady();
    }

    /**
     * Receives either a response's polygon list or, when the area is already loaded, the
     * controller's current polygons.
     */
    public interface ServiceBoundsListener {
        void onPolygonsReceived(List<ManualSelectionPolygon> polygons);
    }
}
