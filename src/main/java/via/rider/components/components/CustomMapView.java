/*
 * Hosts a Google Maps MapView inside this frame view and draws service-zone polygons, route
 * polylines and typed markers from view models handed in by data binding and setters. Camera
 * commands arrive through onChanged as CameraAnimationParams, and camera start, stop and cancel
 * callbacks become state machine events, with a one-shot flag that can silence the next stop or
 * cancel. Route polylines are built on the computation scheduler and drawn on the main thread, and
 * loadDisposable tracks at most one load at a time. Most drawing needs googleMap, set through
 * requestMap or setGoogleMap, and refreshMapState also needs markersViewState and a booking view
 * model with a value.
 */
package via.rider.components.components;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.databinding.BindingMethod;
import androidx.databinding.BindingMethods;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.InverseBindingMethod;
import androidx.databinding.InverseBindingMethods;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.SphericalUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;

import maacom.saptco.R;
import via.rider.controllers.googlemap.MapCameraManager;
import via.rider.ViaRiderApplication;
import via.rider.components.BaseRiderView;
import via.rider.controllers.controllers.RouteBoundsController;
import via.rider.eventbus.event.MapPointEvent;
import via.rider.features.subservices.SubServicesViewModel;
import via.rider.frontend.entity.location.PolylineStyle;
import via.rider.frontend.entity.location.ServicePolyline;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ListUtils;
import via.rider.interfaces.MapCameraListener;
import via.rider.model.MarkerType;
import via.rider.model.HoleData;
import via.rider.statemachine.StateMachineHolder;
import via.rider.statemachine.events.map.BaseMapMoveEvent;
import via.rider.statemachine.events.map.MapMoveCanceledEvent;
import via.rider.statemachine.events.map.MapMoveFinishedEvent;
import via.rider.statemachine.events.map.MapMoveStartedEvent;
import via.rider.statemachine.payload.CameraAnimationParams;
import via.rider.statemachine.states.BaseRiderTripState;
import via.rider.statemachine.states.idle.IdleState;
import via.rider.statemachine.states.proposal.ProposalState;
import via.rider.uimodel.MarkersViewState;
import via.rider.uimodel.PolygonUIModel;
import via.rider.util.PermissionHelper;
import via.rider.viewmodel.ProposalMapViewModel;
import via.smvvm.dimensions.DimensionSpec;
import via.smvvm.dimensions.DimensionsProvider;
import via.statemachine.Event;
import via.statemachine.utils.ObjectUtils;

/**
 * Lets layout expressions set the bookingMarkersViewModel attribute through its setter and read it
 * back through the getter for two-way binding.
 */
@BindingMethods({@BindingMethod(type = CustomMapView.class,
        attribute = "bookingMarkersViewModel",
        method = "setBookingMarkersViewModel")})
@InverseBindingMethods({
        @InverseBindingMethod(
                type = CustomMapView.class,
                attribute = "bookingMarkersViewModel",
                method = "getBookingMarkersViewModel"),
})
public class CustomMapView extends BaseRiderView implements Observer<CameraAnimationParams>, MapCameraListener, DimensionsProvider {
    // One logger shared by every instance, used for marker, padding and load diagnostics.
    private static final ViaLogger logger = ViaLogger.getLogger(CustomMapView.class);

    // The only child view, created in initMapView; every lifecycle method below forwards to it.
    private MapView mapView;

    // Source of routes, line actions, ripple flag and current trip state; the private getters call
    // getValue() on it without a null check, so it must hold a value before refreshMapState or a
    // route load runs.
    private MutableLiveData<ProposalMapViewModel> bookingMarkersViewModel;
    // Arrow drawn at the end of the last pickup route polyline; replaced on each pickup load and
    // removed by clearRoutes.
    private Marker directionMarker;

    // Getter half of the two-way binding declared on the class.
    public MutableLiveData<ProposalMapViewModel> getBookingMarkersViewModel() {
        return bookingMarkersViewModel;
    }

    // Gives, per marker type, visibility, options, icon and position; set through
    // setMarkersViewState.
    private MarkersViewState markersViewState;

    // Null until requestMap's callback or setGoogleMap runs; drawing methods that skip the null
    // check rely on that having happened.
    private GoogleMap googleMap;
    private Polygon mainPolygon; // Zone polygon with holes
    // Last applied zone model; setPolygonUIModel compares each new model against it to choose
    // between a color animation and a full redraw.
    private PolygonUIModel polygonUiModel;
    private List<Polyline> routePolylines; // Zone border polylines
    private List<Polygon> holePolygons; // Excluded zone polygons
    // Polylines drawn by setRoutePolylines, kept so clearRoutes can remove them from the map.
    private List<Polyline> activePolylines = new ArrayList<>();
    // Holds the list last passed to setRoutePolylines so isSamePolylines can skip redrawing
    // identical points.
    private List<PolylineOptions> polylineOptionsList  = new ArrayList<>();

    // Built from the hosting activity in initMapView; applyRouteWidth checks it for null before
    // building the sub-services view model.
    private @Nullable
    ViewModelProvider viewModelProvider;
    // At most one live Marker per type: addMarker throws on a duplicate and removeMarker deletes
    // the entry.
    private Map<MarkerType, Marker> markers = new HashMap();
    // Collects hole calculations from refreshHoles so onDestroy can cancel them together.
    private CompositeDisposable compositeDisposable;

    // The current route load; setLoadDisposable disposes the previous one first, so a slower older
    // load cannot draw over a newer one.
    private Disposable loadDisposable;
    // Endpoints of the last drawn route; showDestinationRoute and showPickupRoute skip reloading
    // while they still match, and clearRoutes resets them to null to force the next load.
    private LatLng originLocation = null;
    private LatLng destinationLocation = null;
    // Segments drawn by drawPolygons with their Polyline attached, so updatePolylineColors can
    // restyle them later.
    private List<ServicePolyline> routeSegments = new ArrayList<>();
    // State class recorded at the end of refreshMapState; isMarkerInState tests the current state
    // against it.
    private Class<? extends BaseRiderTripState> currentStateParent;
    private InverseBindingListener bindingListener;

    /* A flag that indicates if the next camera change event should NOT notify the state machine */
    private boolean suppressCameraEvents = false;
    // Told the camera zoom each time the camera becomes idle.
    @Nullable
    private MapCameraManager zoomListener;
    // Last padding values sent to the map; applyPadding only changes bottom and top, so left and
    // right stay 0.
    private int paddingBottom;
    private int paddingTop;
    private int paddingLeft;
    private int paddingRight;

    // Delegates with a default style attribute of 0.
    public CustomMapView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    // Delegates with a default style resource of 0.
    public CustomMapView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CustomMapView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // The inner map view is created here, so it exists before any lifecycle method forwards to
        // it.
        initMapView(context, attrs, defStyleAttr);
    }

    // Recomputes the main polygon's holes for the area currently on screen; needs polygonUiModel
    // to be non-null, and returns early when it has no outer rings.
    private void refreshHoles() {
        if (ListUtils.isEmpty(polygonUiModel.getPolygons())) {
            return;
        }

        // Visible bounds are read here on the calling thread because they depend on the map's
        // current camera and the display.
        LatLngBounds bounds = new RouteBoundsController().getVisibleBounds(googleMap, getDisplay());

        // The work runs on the computation scheduler and applyHoles runs on the main thread, where
        // map objects are changed; adding it to compositeDisposable lets onDestroy cancel it.
        compositeDisposable.add(new RouteBoundsController().calculateHoles(polygonUiModel.getHoles(), bounds, polygonUiModel.getPolylines())
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::applyHoles));
    }

    // Builds the inner MapView with the same attributes as this view and sets up the disposable
    // container and view model provider.
    private void initMapView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        compositeDisposable = new CompositeDisposable();

        mapView = new MapView(context, attrs, defStyleAttr);
        // The map fills this frame completely.
        mapView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Hides the map and its inner views from accessibility services.
        mapView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        addView(mapView);

        // Gestures start off; they are switched by the base view's setGesturesEnabled.
        setGesturesEnabled(false);

        // The cast needs the context to be a FragmentActivity; any other context throws
        // ClassCastException here.
        viewModelProvider = new ViewModelProvider((FragmentActivity) context);
    }

    // Clears and redraws all zone graphics: one filled polygon for the zone with holes, one closed
    // polyline per border segment, and one outlined polygon per excluded area.
    private void drawPolygons() {
        if (googleMap == null || polygonUiModel == null) {
            return;
        }

        // Removes the previous polygon, border polylines and excluded polygons so a redraw does
        // not stack new shapes on old ones.
        clearPolylines();

        if (!ListUtils.isEmpty(polygonUiModel.getPolygons())) {
            // Stroke width 0 because the zone border is drawn separately by the segment polylines
            // below.
            PolygonOptions options = new PolygonOptions()
                    .fillColor(polygonUiModel.getPolygonFillColor(getContext()))
                    .geodesic(true)
                    .visible(polygonUiModel.isVisible())
                    .strokeWidth(0);

            // Every outer ring is appended into one point list, so all rings form a single polygon
            // outline.
            for (List<LatLng> polygon : polygonUiModel.getPolygons()) {
                options.addAll(polygon);
            }

            for (List<LatLng> hole : polygonUiModel.getHoles()) {
                options.addHole(hole);
            }

            mainPolygon = googleMap.addPolygon(options);
        }
        if (!ListUtils.isEmpty(polygonUiModel.getPolylines())) {
            for (ServicePolyline segment : polygonUiModel.getPolylines()) {
                // Each segment starts with the model's color and width; a style whose key is in
                // the style map then overrides color, thickness and pattern.
                PolylineOptions options = new PolylineOptions().visible(polygonUiModel.isVisible()).color(polygonUiModel.getPolylineColor(getContext())).width(polygonUiModel.getPolylineWidth());
                if (!TextUtils.isEmpty(segment.getStyle()) && polygonUiModel.getStyleInfo().containsKey(segment.getStyle())) {
                    PolylineStyle style = polygonUiModel.getStyleInfo().get(segment.getStyle());
                    if (style != null) {
                        applyOptionsColor(options, style, true);
                        applyStyleThickness(options, style);
                        applyDotPattern(options, style);
                        // Z-index 1 puts styled segments above unstyled ones, which keep the
                        // default of 0.
                        options.zIndex(1);
                    }
                }
                // Runs after the style so its zero width wins over any style thickness.
                applyRouteWidth(options);

                // Appending the first point again closes the ring, so points A, B, C are drawn as
                // A, B, C, A; the segment must therefore have at least one point.
                options.addAll(segment.getPolylineBounds());
                options.add(segment.getPolylineBounds().get(0));
                Polyline polyline = googleMap.addPolyline(options);
                // Kept in routePolylines for removal and attached to the segment so
                // updatePolylineColors can recolor it without a redraw.
                routePolylines.add(polyline);
                segment.setPolyline(polyline);
                routeSegments.add(segment);

            }
        }

        // Excluded areas are separate polygons with a visible stroke, tracked in holePolygons for
        // removal and fill animation.
        if (!ListUtils.isEmpty(polygonUiModel.getExcludedPolygons())) {
            for (List<LatLng> polygon : polygonUiModel.getExcludedPolygons()) {
                PolygonOptions options = new PolygonOptions()
                        .fillColor(polygonUiModel.getPolygonFillColor(getContext()))
                        .strokeColor(polygonUiModel.getExcludedPolygonsColor(getContext()))
                        .strokeWidth(polygonUiModel.getPolylineWidth())
                        .visible(polygonUiModel.isVisible())
                        .addAll(polygon);

                holePolygons.add(googleMap.addPolygon(options));
            }
        }
    }

    // Registered when the map becomes ready so canceled camera moves reach the state machine.
    private void setCameraCancelListener(@NonNull GoogleMap googleMap) {
        googleMap.setOnCameraMoveCanceledListener(() -> onCameraCancelled(googleMap));
    }

    // Compares only the point lists, index by index. Example: stored [[A,B]] against new [[A,B]]
    // gives true and the redraw is skipped, while [[A,B]] against [[A,C]] gives false. Color or
    // width changes alone are not detected, and an empty list on either side always counts as
    // different.
    private boolean isSamePolylines(List<PolylineOptions> polylineOptions) {
        if (ListUtils.isEmpty(polylineOptionsList) || ListUtils.isEmpty(polylineOptions)) {
            return false;
        }

        if (polylineOptionsList.size() != polylineOptions.size()) {
            return false;
        }

        for (int i = 0; i < polylineOptionsList.size(); i++) {
            if (!polylineOptionsList.get(i).getPoints().equals(polylineOptions.get(i).getPoints())) {
                return false;
            }
        }

        return true;
    }

    // True only when the view model asks for the ripple (a failed lookup counts as false through
    // resolveOrElse) and the pickup marker has options with a position.
    private boolean shouldShowPickupRipple() {
        boolean isPickupRippleAnimationShown =
                ObjectUtils.resolveOrElse(this::isPickupRouteShown, false);

        MarkerOptions markerOptions = buildMarkerOptions(MarkerType.PICKUP_MARKER);
        return isPickupRippleAnimationShown && markerOptions != null && markerOptions.getPosition() != null;
    }

    // Runs on the computation thread inside loadRoutesAsync and reads the booking view model's
    // current value.
    private List getDestinationRoute() throws Exception {
        return getBookingMarkersViewModel().getValue().buildRoutePolylines();
    }

    // Records the endpoints the route was built for, so showDestinationRoute skips reloading until
    // either marker moves.
    private void onDestinationRouteLoaded(List result) throws Exception {
        originLocation = getMarkersViewState().getMarkerPosition(MarkerType.ORIGIN_MARKER);
        destinationLocation = getMarkersViewState().getMarkerPosition(MarkerType.DESTINATION_MARKER);
        //noinspection unchecked
        setRoutePolylines(result);
    }

    private List getPickupRoute() throws Exception {
        return getBookingMarkersViewModel().getValue().buildPickupPolylines();
    }

    // Same as the destination case but uses the pickup marker as the far endpoint, and also draws
    // a direction arrow.
    private void onPickupRouteLoaded(List result) throws Exception {
        originLocation = getMarkersViewState().getMarkerPosition(MarkerType.ORIGIN_MARKER);
        destinationLocation = getMarkersViewState().getMarkerPosition(MarkerType.PICKUP_MARKER);

        //noinspection unchecked
        setRoutePolylines(result);
        if (!ListUtils.isEmpty(result)) {
            // The arrow uses the last polyline in the result, and the heading from its
            // second-to-last to its last point, so that line needs at least two points.
            List<LatLng> geodeticLine = ((PolylineOptions) result.get(result.size() - 1)).getPoints();
            if (!ListUtils.isEmpty(geodeticLine)) {
                // The drawable is tinted before its bitmap is turned into the marker icon.
                BitmapDrawable directionIndicatorDrawable = (BitmapDrawable) ContextCompat.getDrawable(getContext(), R.drawable.geodesic_line_end);
                directionIndicatorDrawable.setTint(ContextCompat.getColor(getContext(), R.color.proposal_main_text_color));
                double bearing = SphericalUtil.computeHeading(geodeticLine.get(geodeticLine.size() - 2), geodeticLine.get(geodeticLine.size() - 1));

                // Removing the old arrow first keeps only one arrow on the map.
                if (directionMarker != null) {
                    directionMarker.remove();
                }
                // Anchor 0.5, 0.5 centers the icon on the route end so the rotation turns it
                // around that point.
                directionMarker = googleMap.addMarker(new MarkerOptions().position(geodeticLine.get(geodeticLine.size() - 1))
                        .rotation((float) bearing)
                        .draggable(false)
                        .anchor(0.5f, 0.5f)
                        .icon(BitmapDescriptorFactory.fromBitmap(directionIndicatorDrawable.getBitmap())));
            }
        }
    }

    // The host must forward its lifecycle calls in order, since the inner MapView only draws and
    // frees resources when driven by them.
    public void onCreate(Bundle savedInstanceState) {
        mapView.onCreate(savedInstanceState);
    }

    public void onStart() {
        mapView.onStart();
    }

    public void onResume() {
        mapView.onResume();
    }

    public void onPause() {
        mapView.onPause();
    }

    public void onStop() {
        mapView.onStop();
    }

    // Besides destroying the map, cancels pending hole calculations and any route load so their
    // results are not applied to a destroyed map.
    public void onDestroy() {
        mapView.onDestroy();
        compositeDisposable.dispose();

        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
    }

    public void onLowMemory() {
        mapView.onLowMemory();
    }

    public void onSaveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
    }

    // The caller's callback runs only after the map is stored and the cancel listener is set, so
    // it can use this view's drawing methods right away.
    public void requestMap(@NonNull OnMapReadyCallback callback) {
        mapView.getMapAsync(map -> onMapReady(callback, map));
    }

    private void onMapReady(OnMapReadyCallback callback, GoogleMap googleMap) {
        this.googleMap = googleMap;

        setCameraCancelListener(googleMap);

        callback.onMapReady(googleMap);
    }

    private void onCameraCancelled(GoogleMap googleMap) {
        dispatchMapEvent(MapMoveCanceledEvent.class, googleMap);
    }

    // Boxed result so resolveOrElse can fall back to false when the lookup fails.
    private Boolean isPickupRouteShown() {
        return getBookingMarkersViewModel().getValue().shouldShowPickupRipple();
    }

    // Called through resolveOrNull in refreshMapState, so a missing view model or value gives null
    // instead of throwing.
    private GeodesicLineAction getDestinationLineAction() {
        return getBookingMarkersViewModel().getValue().getOriginDestinationLineAction();
    }

    private GeodesicLineAction getPickupLineAction() {
        return getBookingMarkersViewModel().getValue().getOriginPickupLineAction();
    }

    // Changes holes only when they differ from the current ones, and does nothing if no main
    // polygon was drawn.
    private void applyHoles(HoleData holeData) throws Exception {
        if (mainPolygon != null) {
            List<List<LatLng>> holes = holeData.getHoles();

            if (!ListUtils.safeEquals(mainPolygon.getHoles(), holes)) {
                mainPolygon.setHoles(holes);
            }
        }
    }

    // Checks IdleState before ProposalState; a subclass of either maps to that class and any other
    // state maps to BaseRiderTripState.
    private Class<? extends BaseRiderTripState> getCurrentStateParent() {
        BaseRiderTripState currentState = (BaseRiderTripState) getBookingMarkersViewModel().getValue().getCurrentState();
        if (currentState instanceof IdleState) {
            return IdleState.class;
        }
        if (currentState instanceof ProposalState) {
            return ProposalState.class;
        }
        return BaseRiderTripState.class;
    }

    // Any failure, such as no view with that tag or layout params without margins, yields 0.
    private int getGoogleWatermarkBottomPadding() {
        try {
            return ((ViewGroup.MarginLayoutParams) findViewWithTag("GoogleWatermark").getLayoutParams()).bottomMargin;
        } catch (Throwable e) {
            return 0;
        }
    }

    // Throws if a marker of this type already exists; updateMarkers only calls it for ADD, which
    // requires absence.
    private void addMarker(MarkerType markerType) throws IllegalStateException {
        if (markers.containsKey(markerType)) {
            throw new IllegalStateException(String.format("addMarker was called for %1$s, but such marker already exists", markerType.name()));
        }

        MarkerOptions markerOptions = buildMarkerOptions(markerType);
        Marker addedMarker = googleMap.addMarker(markerOptions);
        markers.put(markerType, addedMarker);
        logger.debug("addMarker " + markerType);
    }

    // Blends the fill from the current to the target color over 400 ms, setting the polygon's fill
    // on every animation frame.
    private void animateFill(int currentColor, int targetColor, Polygon polygon) {
        ValueAnimator anim = ValueAnimator.ofObject(new ArgbEvaluator(), currentColor, targetColor);
        anim.setDuration(400);
        anim.addUpdateListener(valueAnimator -> polygon.setFillColor((Integer) valueAnimator.getAnimatedValue()));
        anim.start();
    }

    // Chooses the update by the number of locations: none with both scroll values gives a scroll,
    // none otherwise gives a position from an empty builder, one gives a position update, and two
    // or more give a bounds update. Example: three locations produce bounds that contain all
    // three.
    private CameraUpdate buildCameraUpdate(@NonNull CameraAnimationParams params) {
        if (ListUtils.isEmpty(params.getLocations())) {
            if (params.getScrollByX() != null
                    && params.getScrollByY() != null) {
                return buildScrollUpdate(params);
            }

            return CameraUpdateFactory.newCameraPosition(CameraPosition.builder().build());

        } else {
            if (ListUtils.safeSize(params.getLocations()) == 1) {
                return buildPositionUpdate(params);
            } else {
                return buildBoundsUpdate(params);
            }
        }
    }

    // A non-zero bound size is used for both width and height with the offset as padding; zero
    // uses the map's own size with the offset as padding.
    private CameraUpdate buildBoundsUpdate(@NonNull CameraAnimationParams params) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng location : params.getLocations()) {
            builder.include(location);
        }
        LatLngBounds bounds = builder.build();

        if (params.getBoundSize() != 0) {
            return CameraUpdateFactory.newLatLngBounds(bounds, params.getBoundSize(),
                    params.getBoundSize(), params.getOffset());

        } else {
            return CameraUpdateFactory.newLatLngBounds(bounds, params.getOffset());
        }
    }

    // Moves the camera by the given pixel amounts without changing zoom.
    private CameraUpdate buildScrollUpdate(@NonNull CameraAnimationParams params) {
        return CameraUpdateFactory.scrollBy(params.getScrollByX(), params.getScrollByY());
    }

    // Sets only the target, bearing, tilt and zoom that are non-null; unset fields keep the
    // builder's defaults.
    private CameraUpdate buildPositionUpdate(@NonNull CameraAnimationParams params) {
        CameraPosition.Builder builder = CameraPosition.builder();
        if (params.getLocations().get(0) != null) {
            builder.target(params.getLocations().get(0));
        }
        if (params.getBearing() != null) {
            builder.bearing(params.getBearing());
        }
        if (params.getTilt() != null) {
            builder.tilt(params.getTilt());
        }
        if (params.getZoom() != null) {
            builder.zoom(params.getZoom());
        }
        return CameraUpdateFactory.newCameraPosition(builder.build());
    }

    // Outcome of getMarkerAction for one marker type in updateMarkers.
    private enum MarkerAction {
        NONE, ADD, REMOVE, UPDATE
    }

    // NONE leaves routes as they are, SHOW loads a route, and any other value leads
    // refreshMapState to clear routes.
    public enum GeodesicLineAction {
        NONE, SHOW, HIDE
    }

    private boolean hasMarker(MarkerType markerType) {
        return markers.containsKey(markerType);
    }

    // A missing marker only logs a warning; the map entry is removed only when a marker existed.
    private void removeMarker(MarkerType markerType) throws IllegalStateException {
        Marker toBeRemoved = markers.get(markerType);
        if (toBeRemoved == null) {
            logger.warning("marker is null " + markerType);
        } else {
            toBeRemoved.remove();
            markers.remove(markerType);
            logger.debug("removeMarker " + markerType);
        }
    }

    // Removes zone graphics and leaves fresh empty lists; route polylines from setRoutePolylines
    // and the direction arrow are untouched.
    private void clearPolylines() {
        if (mainPolygon != null) {
            mainPolygon.remove();
        }
        if (routePolylines != null) {
            for (Polyline polyline : routePolylines) {
                polyline.remove();
            }
        }
        routePolylines = new ArrayList<>();
        if (holePolygons != null) {
            for (Polygon holePolygon : holePolygons) {
                holePolygon.remove();
            }
        }
        holePolygons = new ArrayList<>();
    }

    // An empty style color sets the default; an unparseable color is logged and the polyline keeps
    // its current color.
    private void applyPolylineColor(Polyline polyline, PolylineStyle style, int defaultColor) {
        String color = style.getColor();
        if (!TextUtils.isEmpty(color)) {
            try {
                polyline.setColor(Color.parseColor(color));
            } catch (Exception e) {
                logger.error("Failed to parse polyline color: " + color);
            }
        } else {
            polyline.setColor(defaultColor);
        }
    }

    // The payload is the camera position at the moment of dispatch.
    private void dispatchMapEvent(Class<? extends BaseMapMoveEvent> clazz, @NonNull GoogleMap googleMap) {
        StateMachineHolder.getInstance().dispatch(
                new Event.Builder(clazz)
                        .setPayload(googleMap.getCameraPosition()));
    }

    // Color is applied only when checkTravelColor is true and the style has a color; otherwise the
    // earlier color stays, and a parse failure is logged.
    private void applyOptionsColor(PolylineOptions polylineOptions, PolylineStyle style, boolean checkTravelColor) {
        String color = style.getColor();
        if (!TextUtils.isEmpty(color) && checkTravelColor) {
            try {
                polylineOptions.color(Color.parseColor(color));
            } catch (Exception e) {
                logger.error("Failed to parse polyline color: " + color);
            }
        }
    }

    // Only the DOT pattern name sets a pattern; any other value leaves the line solid.
    private void applyDotPattern(PolylineOptions polylineOptions, PolylineStyle style) {
        List<PatternItem> pattern = null;
        if (PolylineStyle.PolylinePattern.DOT.name().equals(style.getPattern())) {
            pattern = Collections.singletonList(new Dot());
        }
        if (!ListUtils.isEmpty(pattern)) {
            polylineOptions.pattern(pattern);
        }
    }

    // Nulls the field only when the load was still active; a finished load keeps its reference.
    private void disposeLoad() {
        if (this.loadDisposable != null && !this.loadDisposable.isDisposed()) {
            this.loadDisposable.dispose();
            this.loadDisposable = null;
        }
    }

    // resolveOrNull turns a missing thickness into null, which leaves the width unchanged.
    private void applyStyleThickness(PolylineOptions polylineOptions, PolylineStyle style) {
        Integer thickness = via.rider.infra.utils.ObjectUtils.resolveOrNull(() -> style.getThickness().getGoogleMaps());
        if (thickness != null) {
            polylineOptions.width(thickness);
        }
    }

    // A failed load is only logged, so the routes already on the map stay.
    private void loadRoutesAsync(Callable<List<PolylineOptions>> zonesRouteCallable, Consumer<List<PolylineOptions>> onSuccess) {
        setLoadDisposable(Single.fromCallable(zonesRouteCallable)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onSuccess, throwable -> logger.error("Failed to load routes", throwable)));
    }

    // True when both models exist, the polygons are equal, the fill or polyline color differs, and
    // a main polygon and border polylines are drawn. Example: same rings with a new fill color
    // gives true, so only colors change.
    private boolean canAnimateUpdate(PolygonUIModel polygonUIModel) {
        if (polygonUIModel == null || polygonUiModel == null) {
            return false;
        }

        // Despite their names, these two booleans are true when the new and old colors differ.
        boolean doesFillColorMatch = polygonUIModel.getColorPolygonFill() != polygonUiModel.getColorPolygonFill();
        boolean doesDimmedColorMatch = polygonUIModel.getColorPolyline() != polygonUiModel.getColorPolyline();

        // True when the polygon lists differ, so its negation below requires equal polygons.
        boolean arePolygonsMatching = !ListUtils.safeEquals(polygonUIModel.getPolygons(), polygonUiModel.getPolygons());

        return !arePolygonsMatching
                && (doesFillColorMatch || doesDimmedColorMatch)
                && mainPolygon != null
                && !ListUtils.isEmpty(routePolylines);
    }

    // Posts the pickup marker's screen point on the event bus, then makes the marker visible; any
    // exception is logged so onCameraIdle keeps going.
    private void showPickupRipple() {
        try {
            if (shouldShowPickupRipple()) {
                MarkerType markerType = MarkerType.PICKUP_MARKER;
                MarkerOptions markerOptions = buildMarkerOptions(markerType);
                // The projection gives pixels for the current camera, which is why this runs once
                // the camera is idle.
                Point screenPosition =
                        googleMap.getProjection().toScreenLocation(markerOptions.getPosition());
                ViaRiderApplication.getInstance().getEventBus().post(new MapPointEvent(screenPosition));
                showMarker(markerType);
            }

        } catch (Exception e) {
            logger.error("Failed to showPickupRippleAnimation", e);
        }
    }

    // Visible and present gives UPDATE, hidden and present gives REMOVE, visible and absent gives
    // ADD, hidden and absent gives NONE. isMarkerInState also needs the marker in the map, so it
    // adds no case beyond hasMarker.
    @NonNull
    private MarkerAction getMarkerAction(MarkerType markerType) {
        boolean isVisible = getMarkersViewState().isMarkerVisible(markerType);

        return isVisible && (hasMarker(markerType) || isMarkerInState(markerType))
                ? MarkerAction.UPDATE
                : !isVisible && markers.containsKey(markerType)
                ? MarkerAction.REMOVE
                : isVisible && !markers.containsKey(markerType)
                ? MarkerAction.ADD
                : MarkerAction.NONE;
    }

    // Disposing first ensures only the newest load can deliver a result.
    private void setLoadDisposable(Disposable loadDisposable) {
        disposeLoad();
        this.loadDisposable = loadDisposable;
    }

    // Returns null when the view state has no options for the type; otherwise the type's icon is
    // set on the options each call.
    private @Nullable
    MarkerOptions buildMarkerOptions(MarkerType markerType) {
        MarkerOptions markerOptions = getMarkersViewState().getMarkerOptions(markerType);
        if (markerOptions != null) {
            markerOptions.icon(getMarkersViewState().getMarkerIcon(markerType));
        }

        return markerOptions;
    }

    // Throws if no marker exists; sets only properties that differ and always resets the icon.
    // Positions are compared by reference, so an equal but separate LatLng still triggers
    // setPosition.
    private void updateMarker(MarkerType markerType) throws IllegalStateException {
        MarkerOptions markerOptions = buildMarkerOptions(markerType);

        Marker existingMarker = markers.get(markerType);
        if (existingMarker == null) {
            throw new IllegalStateException(String.format("updateMarker was called for %1$s, but none existed", markerType.name()));
        }

        if (markerOptions != null) {
            if (existingMarker.getAlpha() != markerOptions.getAlpha()) {
                existingMarker.setAlpha(markerOptions.getAlpha());
            }

            if (existingMarker.getPosition() != markerOptions.getPosition()) {
                existingMarker.setPosition(markerOptions.getPosition());
            }
            if (existingMarker.getRotation() != markerOptions.getRotation()) {
                existingMarker.setRotation(markerOptions.getRotation());
            }
            if (!TextUtils.equals(existingMarker.getSnippet(), markerOptions.getSnippet())) {
                existingMarker.setSnippet(markerOptions.getSnippet());
            }
            if (!TextUtils.equals(existingMarker.getTitle(), markerOptions.getTitle())) {
                existingMarker.setTitle(markerOptions.getTitle());
            }
            if (existingMarker.getZIndex() != markerOptions.getZIndex()) {
                existingMarker.setZIndex(markerOptions.getZIndex());
            }
            existingMarker.setIcon(markerOptions.getIcon());

            logger.debug("updateMarker " + markerType);
        }
    }

    // Only for one package name and when the selected sub-service type matches a fixed value does
    // it set width 0, which hides the border segment.
    private void applyRouteWidth(PolylineOptions polylineOptions) {
        if (getContext().getPackageName().contentEquals("ridewithvia.rufbusberlin") && viewModelProvider != null) {
            SubServicesViewModel subServicesViewModel = SubServicesViewModel.create((Application) getContext().getApplicationContext(), (FragmentActivity) getContext());
            String type = ObjectUtils.resolveOrNull(() -> subServicesViewModel.getSelectedSubService().getType());
            if (type != null && type.contentEquals("NEMT")) {
                polylineOptions.width(0);
            }
        }
    }

    // Recolors all border polylines to the model color; then, when the camera is in the service
    // zone, styled segments take their style color, falling back to the dim border color.
    private void updatePolylineColors() {
        for (Polyline polyline : routePolylines) {
            polyline.setColor(polygonUiModel.getPolylineColor(getContext()));
        }

        if (polygonUiModel.isCameraInServiceZone()) {
            for (ServicePolyline segment : this.routeSegments) {
                Polyline polyline = segment.getPolyline();
                String segmentStyle = segment.getStyle();

                if (polyline != null && !TextUtils.isEmpty(segmentStyle) && polygonUiModel.getStyleInfo().containsKey(segmentStyle)) {
                    PolylineStyle style = polygonUiModel.getStyleInfo().get(segmentStyle);
                    if (style != null) {
                        applyPolylineColor(polyline, style, ContextCompat.getColor(getContext(), R.color.dim_map_border_color));
                    }
                }
            }
        }
    }

    // True when the marker exists and the current trip state is currentStateParent or a subclass
    // of it. Example: with ProposalState recorded, any ProposalState subclass gives true.
    public boolean isMarkerInState(MarkerType markerType) {
        return markers.containsKey(markerType) && currentStateParent != null && currentStateParent.isAssignableFrom(bookingMarkersViewModel.getValue().getCurrentState().getClass());
    }

    public void setBookingMarkersViewModel(MutableLiveData<ProposalMapViewModel> bookingMarkersViewModel) {
        logger.debug("CustomMapView: setBookingMarkersViewModel");
        this.bookingMarkersViewModel = bookingMarkersViewModel;
    }

    public void setListeners(InverseBindingListener bindingListener) {
        this.bindingListener = bindingListener;
    }

    // Stores the map without registering the cancel listener that requestMap adds.
    public void setGoogleMap(GoogleMap googleMap) {
        this.googleMap = googleMap;
    }

    // Equal models are ignored. canAnimateUpdate runs before the field is replaced because it
    // compares the new model with the old one.
    public void setPolygonUIModel(PolygonUIModel polygonUiModel) {
        if (!Objects.equals(polygonUiModel, this.polygonUiModel)) {
            boolean canAnimateUpdate = canAnimateUpdate(polygonUiModel);
            this.polygonUiModel = polygonUiModel;
            if (canAnimateUpdate) {
                animatePolygonFill();
                updatePolylineColors();
            } else {
                drawPolygons();
                refreshHoles();
            }
        }
    }

    // Requires mainPolygon, which canAnimateUpdate guarantees; excluded polygons animate from the
    // main polygon's current fill, not their own.
    private void animatePolygonFill() {
        int currentFillColor = mainPolygon.getFillColor();
        int targetFillColor = polygonUiModel.getPolygonFillColor(getContext());

        animateFill(currentFillColor, targetFillColor, mainPolygon);
        if (holePolygons != null) {
            for (Polygon polygon : holePolygons) {
                animateFill(currentFillColor, targetFillColor, polygon);
            }
        }
    }

    // Handles only BOTTOM and TOP; without a map the value is not stored and false is returned.
    // Example: bottom 0 to 200 calls setPadding(0, 0, 0, 200) and returns true, and the same spec
    // again returns false.
    public boolean applyPadding(@Nullable DimensionSpec... dimensionSpecs) {
        boolean updated = false;
        if (dimensionSpecs != null && dimensionSpecs.length > 0) {
            for (DimensionSpec spec : dimensionSpecs) {
                switch (spec.getType()) {
                    case BOTTOM: {
                        if (paddingBottom != spec.getSize() && googleMap != null) {
                            paddingBottom = spec.getSize();
                            googleMap.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                            logger.debug("setPadding mMapPaddingBottom: " + paddingBottom);
                            updated = true;
                        }
                    }
                    break;
                    case TOP: {
                        if (paddingTop != spec.getSize() && googleMap != null) {
                            paddingTop = spec.getSize();
                            googleMap.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                            logger.debug("setPadding mMapPaddingTop: " + paddingTop);
                            updated = true;
                        }
                    }
                    break;
                }
            }
        }

        return updated;
    }

    // Ignored when the map is not ready or location permissions are missing.
    @SuppressLint("MissingPermission")
    public void setMyLocationDotVisibility(boolean visible) {
        logger.debug("Change my location dot visibility = " + visible);
        if (googleMap != null && PermissionHelper.hasPermissions(getContext(), PermissionHelper.LOCATION_PERMISSIONS)) {
            googleMap.setMyLocationEnabled(visible);
        }
    }

    /**
     * Sets the markers view state and refreshes the map if it is ready.
     *
     * @param markersViewState Non {@code null} markers view state.
     */
    public void setMarkersViewState(@NonNull MarkersViewState markersViewState) {
        logger.debug("CustomMapView: setMarkersViewState");
        this.markersViewState = markersViewState;

        // Without a map the state is only stored and applied on the next refreshMapState.
        if (googleMap != null) {
            refreshMapState();
        }
    }

    /**
     * Refreshes markers and routes if needed
     */
    public void refreshMapState() {
        // Markers update first. A destination SHOW wins over a pickup SHOW; both NONE does
        // nothing; any other pair, including nulls from failed lookups, clears routes.
        updateMarkers();

        GeodesicLineAction destinationAction = ObjectUtils.resolveOrNull(this::getDestinationLineAction);
        GeodesicLineAction pickupAction = ObjectUtils.resolveOrNull(this::getPickupLineAction);
        if (!GeodesicLineAction.NONE.equals(destinationAction) || !GeodesicLineAction.NONE.equals(pickupAction)) {
            if (GeodesicLineAction.SHOW.equals(destinationAction)) {
                showDestinationRoute();
            } else if (GeodesicLineAction.SHOW.equals(pickupAction)) {
                showPickupRoute();
            } else {
                clearRoutes();
            }
        }

        // Recorded after updateMarkers, so this pass's marker decisions still used the previous
        // state's parent.
        currentStateParent = getCurrentStateParent();
    }

    // Only makes an existing marker visible; an absent type is ignored.
    private void showMarker(MarkerType markerType) throws IllegalStateException {
        if (markers.containsKey(markerType)) {
            Marker existingMarker = markers.get(markerType);
            if (existingMarker != null) {
                existingMarker.setVisible(true);
            }
            logger.debug("hideMarker " + markerType);
        }
    }

    // Walks every marker type on each refresh so added, removed and changed markers all match the
    // view state.
    private void updateMarkers() {
        for (MarkerType markerType : MarkerType.values()) {
            switch (getMarkerAction(markerType)) {
                case ADD:

                    addMarker(markerType);

                    break;
                case REMOVE:

                    removeMarker(markerType);

                    break;
                case UPDATE:

                    updateMarker(markerType);

                    break;
                case NONE:

                default:
                    break;
            }
        }
    }

    // Redraws only when the points changed; a non-empty list needs googleMap to be set.
    public void setRoutePolylines(List<PolylineOptions> polylineOptions) {
        if (!isSamePolylines(polylineOptions)) {
            clearRoutes();

            this.polylineOptionsList = polylineOptions;
            if (!ListUtils.isEmpty(polylineOptions)) {
                for (PolylineOptions options : polylineOptions) {
                    activePolylines.add(googleMap.addPolyline(options));
                }
            }
        }
    }

    // Also cancels any load in flight so a stale result cannot redraw, and resets the endpoints so
    // the next show reloads.
    public void clearRoutes() {
        disposeLoad();
        originLocation = null;
        destinationLocation = null;
        polylineOptionsList.clear();

        if (activePolylines != null && !activePolylines.isEmpty()) {
            for (Polyline polyline : activePolylines) {
                polyline.remove();
            }
            activePolylines.clear();
        }
        if (directionMarker != null) {
            directionMarker.remove();
            directionMarker = null;
        }
    }

    // The pending event is dispatched once the animation finishes or is canceled, or at once after
    // an instant move; a null parameter is ignored.
    @Override
    public void onChanged(@Nullable CameraAnimationParams cameraAnimationParams) {
        if (cameraAnimationParams != null) {
            Runnable dispatchTaskEventRunnable = () -> {
                if (cameraAnimationParams.getPendingEventClazz() != null) {
                    Event.Builder eventBuilder = new Event.Builder(cameraAnimationParams.getPendingEventClazz());

                    if (cameraAnimationParams.getEventPaylod() != null) {
                        eventBuilder.setPayload(cameraAnimationParams.getEventPaylod());
                    }

                    StateMachineHolder.getInstance().dispatch(eventBuilder);
                }
            };

            GoogleMap.CancelableCallback callback = new GoogleMap.CancelableCallback() {
                @Override
                public void onCancel() {
                    dispatchTaskEventRunnable.run();
                }

                @Override
                public void onFinish() {
                    dispatchTaskEventRunnable.run();
                }
            };

            // A positive duration is passed to the map; otherwise the map's default animation
            // length applies.
            if (cameraAnimationParams.isAnimate()) {
                if (cameraAnimationParams.getAnimationDuration() != null
                        && cameraAnimationParams.getAnimationDuration() > 0) {
                    googleMap.animateCamera(buildCameraUpdate(cameraAnimationParams), cameraAnimationParams.getAnimationDuration(), callback);
                } else {
                    googleMap.animateCamera(buildCameraUpdate(cameraAnimationParams), callback);
                }
            } else {
                googleMap.moveCamera(buildCameraUpdate(cameraAnimationParams));
                // moveCamera is immediate and takes no callback, so onFinish is called by hand to
                // dispatch the pending event.
                callback.onFinish();
            }
        }
    }

    /** The screen's camera manager, told the zoom each time the camera stops. */
    public void setZoomListener(@Nullable MapCameraManager zoomListener) {
        this.zoomListener = zoomListener;
        if (zoomListener != null) {
            // Gives the manager a back-reference to this view.
            zoomListener.attachMapView(this);
        }
    }

    // Silences the next idle or cancel event only; move-started events are always dispatched.
    public void suppressNextCameraEvent() {
        suppressCameraEvents = true;
    }

    /** Drops a camera event still waiting to be silenced, so the next camera stop is reported. */
    public void clearPendingCameraUpdate() {
        suppressCameraEvents = false;
    }

    // Dispatches the finish event unless silenced, then reports zoom, refreshes holes for the new
    // visible area when the zone is shown, and handles the pickup ripple.
    @Override
    public void onCameraIdle() {
        if (!suppressCameraEvents) {
            dispatchMapEvent(MapMoveFinishedEvent.class, googleMap);
        }
        // Reset after every idle, so one suppression covers at most one camera stop.
        suppressCameraEvents = false;

        if (zoomListener != null && googleMap != null && googleMap.getCameraPosition() != null) {
            zoomListener.onZoomChanged(googleMap.getCameraPosition().zoom);
        }

        if (polygonUiModel != null && polygonUiModel.isVisible()) {
            refreshHoles();
        }

        showPickupRipple();
    }

    @Override
    public void onCameraMoveCanceled() {
        // Shares the one-shot suppression flag with onCameraIdle.
        if (!suppressCameraEvents) {
            dispatchMapEvent(MapMoveCanceledEvent.class, googleMap);
        }
        suppressCameraEvents = false;
    }

    // The reason code is ignored and the start event ignores suppression.
    @Override
    public void onCameraMoveStarted(int i) {
        dispatchMapEvent(MapMoveStartedEvent.class, googleMap);
    }

    // Reloads only when the origin or destination marker moved since the last loaded route.
    // Example: origin unchanged but destination moved gives a new load.
    public void showDestinationRoute() {
        if (!ObjectUtils.safeEquals(originLocation, getMarkersViewState().getMarkerPosition(MarkerType.ORIGIN_MARKER))
                || !ObjectUtils.safeEquals(destinationLocation, getMarkersViewState().getMarkerPosition(MarkerType.DESTINATION_MARKER))) {

            loadRoutesAsync(this::getDestinationRoute, this::onDestinationRouteLoaded);
        }
    }

    // Same check as showDestinationRoute, with the pickup marker as the far endpoint.
    public void showPickupRoute() {
        if (!ObjectUtils.safeEquals(originLocation, getMarkersViewState().getMarkerPosition(MarkerType.ORIGIN_MARKER))
                || !ObjectUtils.safeEquals(destinationLocation, getMarkersViewState().getMarkerPosition(MarkerType.PICKUP_MARKER))) {

            loadRoutesAsync(this::getPickupRoute, this::onPickupRouteLoaded);
        }
    }

    public MarkersViewState getMarkersViewState() {
        return markersViewState;
    }

    // Reports no dimension specs of its own.
    @Override
    public @Nullable
    List<DimensionSpec> getDimensions() {
        return null;
    }
}
