/*
 * Shades a Google map outside the rider's service areas: one world-covering polygon is dimmed and
 * each visible service area is cut out of it as a hole, with boundary polylines and separately
 * drawn out-of-zone polygons on top. A ServiceAreaResponse feeds onServiceAreaResponse, which
 * indexes every polygon by id, keeps the merged areas and their permissions, then either reselects
 * around the last tapped point or shows all merged areas. setServiceAreas and onCameraMoved hand
 * the current areas to updateShownArea, which computes holes and lines on a computation thread and
 * draws them on the main thread when the result differs from the last drawn state. A tap narrows
 * the shown areas to those the containing polygons allow, and refreshServiceAreas restores the
 * full merged set.
 */
package via.rider.controllers.googlemap;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Display;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import maacom.saptco.R;

import via.rider.ViaRiderApplication;
import via.rider.eventbus.event.ServiceAreaEvent;
import via.rider.frontend.entity.location.PolylineStyle;
import via.rider.frontend.entity.location.PolygonGlobalSettings;
import via.rider.frontend.entity.location.PolygonPermissions;
import via.rider.frontend.entity.location.ManualSelectionPolygon;
import via.rider.frontend.entity.location.ServicePolyline;
import via.rider.frontend.response.ServiceAreaResponse;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.managers.KioskModeManager;
import via.rider.managers.PaymentMethodsManager;
import via.rider.model.HoleData;
import via.rider.util.PolygonsInfoDebugUtil;
import via.rider.util.LatLngConverter;

/**
 * The activity, googleMap and postEvent used throughout come from BaseMapController; map objects
 * held here are created, recoloured and removed only through the methods below.
 */
public class ServicePolygonController extends BaseMapController
{
    protected static final ViaLogger logger = ViaLogger.getLogger(ServicePolygonController.class);
    // Polygon covering the whole world; visible service areas are cut out of it as holes
    private static final List<LatLng> worldBoundsPoints = new ArrayList<LatLng>()
    {
        {
            add(new LatLng(84.999, -179.3));
            add(new LatLng(84.999, -0.1));
            add(new LatLng(84.999, 0.1));
            add(new LatLng(84.999, 179.3));
            add(new LatLng(-84.999, 179.3));
            add(new LatLng(-84.999, 0.1));
            add(new LatLng(-84.999, -0.1));
            add(new LatLng(-84.999, -179.3));
        }
    };
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Created on the first draw and afterwards only recoloured and given new holes; null until the
     * first shown-area result arrives.
     */
    private Polygon serviceAreaPolygon;
    /**
     * Map polygons drawn for outOfZoneAreas; null means they still have to be drawn, which
     * drawOutOfZonePolygons does only in that state.
     */
    private List<Polygon> outOfZonePolygons;
    /**
     * Areas currently cut out as holes; computeShownAreaState reads this field, not its own
     * parameter, to build holes and lines.
     */
    private List<ManualSelectionPolygon> serviceAreas;
    /**
     * Full merged set from the last response; refreshServiceAreas compares the shown areas with it
     * and restores it.
     */
    private List<ManualSelectionPolygon> allPolygons;
    /**
     * Holes of the last drawn state, compared on the computation thread to notice that the visible
     * areas changed.
     */
    private List<List<LatLng>> holes;
    /**
     * Kind of the last drawn state; setting it to UNKNOWN makes the next result differ and
     * therefore be drawn.
     */
    private ShownArea shownArea;
    private HoleData shownAreaState;
    /**
     * When true, the next computation marks shownArea UNKNOWN so its result is redrawn; each
     * result or error clears it.
     */
    private boolean cameraUnreliable = false;
    private boolean serviceAreaVisible = true;
    private boolean dimmingDisabled = false;
    private final int dimColor;
    private final int outOfZoneColor;
    /**
     * Areas excluded by the tapped polygons' permissions; a point inside one counts as outside the
     * service area and gets its own shaded polygon.
     */
    private List<ManualSelectionPolygon> outOfZoneAreas;
    /**
     * Every polygon of the last response keyed by id, with Google coordinates already attached;
     * used for lookups by tap and by permission ids.
     */
    private Map<Integer, ManualSelectionPolygon> polygonsById;
    private Polygon selectedPolygon;
    /**
     * Kept so that a response arriving after a tap can replay the selection around the same point.
     */
    private LatLng lastTappedLocation;
    /**
     * Per polygon id, the allowed and excluded polygon ids that decide what a tap inside that
     * polygon shows.
     */
    private Map<Integer, PolygonPermissions> permissionsById;
    /**
     * Boundary lines now on the map, each ServicePolyline holding its drawn Polyline.
     */
    private List<ServicePolyline> boundaryPolylines;
    /**
     * Style name to PolylineStyle from the response, looked up by each line's style name.
     */
    private Map<String, PolylineStyle> polylineStyles;
    private List<Polyline> polylines;
    /**
     * Switches tap selection between one origin polygon with exclusions and several origin
     * polygons without exclusions.
     */
    private boolean useMultipleOriginPolygons;
    /**
     * Viewport box in map coordinates, refreshed on each camera move and used to decide which
     * areas are visible.
     */
    private LatLngBounds visibleBounds;
    /**
     * Both fill colours are resolved once here, so applyFillColor animates between fixed values.
     */
    public ServicePolygonController(Activity activity, GoogleMap googleMap)
    {
        super(activity, googleMap);
        dimColor = ContextCompat.getColor(activity, R.color.colorDimMap);
        outOfZoneColor = ContextCompat.getColor(activity, R.color.colorOutZoneMap);
    }

    /**
     * Converts each non-null area's coordinates to Google LatLngs and stores them on the area
     * object itself, so the passed polygons are changed in place; null entries are dropped. Bounds
     * are fetched here only when no camera move has recorded them yet. The redraw runs
     * asynchronously and the SERVICE_AREA_LOADED event is posted without waiting for it.
     */
    public void setServiceAreas(@NonNull List<ManualSelectionPolygon> serviceAreas)
    {
        this.serviceAreas = new ArrayList<>();
        if (visibleBounds == null)
        {
            visibleBounds = getVisibleBounds();
        }
        for (ManualSelectionPolygon serviceArea : serviceAreas)
        {
            if (serviceArea != null)
            {
                List<com.google.android.gms.maps.model.LatLng> googleLatLngs = new ArrayList<>(toGoogleLatLngs(serviceArea.getLatLngList()));
                serviceArea.setGoogleTypLatLng(googleLatLngs);
                this.serviceAreas.add(serviceArea);
            }
        }
        updateShownArea(googleMap, serviceAreas, null, visibleBounds);
        postEvent(new ServiceAreaEvent(ServiceAreaEvent.PolygonEvent.SERVICE_AREA_LOADED));
    }

    /**
     * Does nothing while dimmingDisabled is set; reset clears it. Each polygon animates only when
     * its fill is not already the target colour, and boundary lines switch between the two border
     * colour resources, styled lines using their own colour when dimmed.
     */
    public void setDimmed(boolean dimmed)
    {
        if (dimmingDisabled)
        {
            return;
        }
        if (serviceAreaPolygon != null)
        {
            applyFillColor(serviceAreaPolygon, dimmed);
        }

        if (outOfZonePolygons != null)
        {
            for (Polygon outOfZonePolygon : outOfZonePolygons)
            {
                applyFillColor(outOfZonePolygon, dimmed);
            }
        }

        if (!ListUtils.isEmpty(boundaryPolylines))
        {
            if (dimmed)
            {
                applyPolylineColor(R.color.dim_map_border_color, true);
            }
            else
            {
                applyPolylineColor(R.color.colorOutOfZoneBorder, false);
            }
        }
    }

    /**
     * Treats the display as narrowed when out-of-zone polygons are drawn or the shown areas differ
     * from the merged set. Example: after a tap showed 2 of 5 merged areas, safeEquals fails, the
     * overlays are removed and setServiceAreas(allPolygons) redraws all 5. The tapped point is
     * forgotten in every case, so a later response will not reselect around it.
     */
    public void refreshServiceAreas()
    {
        boolean changedPolygons = (!ListUtils.isEmpty(outOfZonePolygons) || !ListUtils.safeEquals(serviceAreas, allPolygons));
        if (changedPolygons)
        {
            // Clearing the areas first stops isInOutOfZone from matching and keeps the coming
            // redraw from drawing them again.
            outOfZoneAreas = null;
            if (outOfZonePolygons != null)
            {
                for (Polygon polygon : outOfZonePolygons)
                {
                    polygon.remove();
                }
                outOfZonePolygons = null;
            }
            if (polylines != null)
            {
                for (Polyline polyline : polylines)
                {
                    polyline.remove();
                }
                polylines = null;
            }
            if (allPolygons != null)
            {
                setServiceAreas(allPolygons);
            }
        }
        lastTappedLocation = null;
    }

    /**
     * A value that differs from the next computed kind makes onShownAreaReady redraw that result.
     */
    public void setShownArea(ShownArea shownArea)
    {
        this.shownArea = shownArea;
    }

    /**
     * The flag is recorded even before the world polygon exists, so refreshServiceAreaVisibility
     * applies it after the first draw; the other layers are toggled only when the world polygon
     * was hidden, keeping them in step.
     */
    void showServiceArea()
    {
        serviceAreaVisible = true;

        if (serviceAreaPolygon != null && !serviceAreaPolygon.isVisible())
        {
            serviceAreaPolygon.setVisible(true);
            if (!ListUtils.isEmpty(outOfZonePolygons))
            {
                for (Polygon p : outOfZonePolygons)
                {
                    p.setVisible(true);
                }
            }
            if (ListUtils.isEmpty(boundaryPolylines))
            {
                return;
            }
            for (ServicePolyline polyline : boundaryPolylines)
            {
                polyline.setVisible(true);
            }
        }
    }

    /**
     * Searches every polygon from the last response, not just the areas currently shown.
     */
    @Nullable
    public ManualSelectionPolygon getPolygonAt(LatLng latLng, boolean isWhiteList)
    {
        Collection<ManualSelectionPolygon> polygons = polygonsById == null ? null : polygonsById.values();
        return findPolygonAt(latLng, isWhiteList, polygons);
    }

    /**
     * Runs on the calling thread: blockingForEach fills polygonsById before PaymentMethodsManager
     * receives it. getMergedPolygons must be non-null, since it is iterated directly, and
     * allPolygons keeps the converted list as the full set that refreshServiceAreas restores.
     */
    @SuppressLint("UseSparseArrays")
    public void onServiceAreaResponse(@NonNull ServiceAreaResponse response)
    {
        PolygonGlobalSettings polygonGlobalSettings = response.getPolygonGlobalSettings();
        if (polygonGlobalSettings != null)
        {
            permissionsById = polygonGlobalSettings.getPolygonPermissionsMap();
            polygonGlobalSettings.getDestinationBlockedErrorMessage();
            useMultipleOriginPolygons = polygonGlobalSettings.isUseMultipleOriginPolygons();
        }
        polylineStyles = response.getStyleInfo();
        List<ManualSelectionPolygon> mergedPolygons = response.getMergedPolygons();
        serviceAreas = new ArrayList<>();
        for (ManualSelectionPolygon serviceArea : mergedPolygons)
        {
            if (serviceArea != null)
            {
                List<com.google.android.gms.maps.model.LatLng> googleLatLngs = new ArrayList<>(toGoogleLatLngs(serviceArea.getLatLngList()));
                serviceArea.setGoogleTypLatLng(googleLatLngs);
                serviceAreas.add(serviceArea);
            }
        }
        allPolygons = serviceAreas;

        polygonsById = new HashMap<>();
        // An id that appears twice keeps the later polygon, because putPolygon overwrites the map
        // entry.
        Observable.fromIterable(response.getPolygonList())
                .map(this::convertPolygonCoords)
                .blockingForEach(this::putPolygon);
        PaymentMethodsManager.getInstance().setPolygons(polygonsById);

        // A tap made before this response is replayed against the new data; when it resolves, its
        // selection is drawn instead of every merged area.
        if (lastTappedLocation != null && selectServiceAreasAt(lastTappedLocation))
        {
            return;
        }

        setServiceAreas(mergedPolygons);
    }

    /**
     * Above zoom 16.5 an empty but non-null list is passed as null, which gives WHOLE_WORLD; below
     * it the list is passed as is, and an empty list also gives WHOLE_WORLD in computeShownArea.
     * Example: zoom 17 with 3 areas takes the first branch and ends as FAR_AREA. While
     * serviceAreas is still null no redraw happens.
     */
    public void onCameraMoved(CameraPosition cameraPosition)
    {
        postEvent(new ServiceAreaEvent(ServiceAreaEvent.PolygonEvent.GET_SERVICE_BOUND));
        visibleBounds = getVisibleBounds();
        if (cameraPosition.zoom > 16.5 && !ListUtils.isEmpty(serviceAreas))
        {
            updateShownArea(googleMap, serviceAreas, null, visibleBounds);
        }
        else if (cameraPosition.zoom > 16.5 && serviceAreas != null)
        {
            updateShownArea(googleMap, null, null, visibleBounds);
        }
        else if (serviceAreas != null)
        {
            updateShownArea(googleMap, serviceAreas, null, visibleBounds);
        }
    }

    /**
     * With isWhiteList true, returns the first containing polygon flagged for manual whitelist
     * selection; otherwise the last containing polygon in iteration order. Example: A and B both
     * contain the point and neither is whitelisted, so B is returned. The guard checks
     * polygonsById rather than the passed collection, so it yields null before any response;
     * polygons without converted coordinates are skipped.
     */
    public ManualSelectionPolygon findPolygonAt(LatLng latLng, boolean isWhiteList, Collection<ManualSelectionPolygon> polygons)
    {
        boolean hasPolys = !hasNoPolygons();
        ManualSelectionPolygon retval = null;
        if (hasPolys && latLng != null)
        {
            for (ManualSelectionPolygon polygon : polygons)
            {
                if (!ListUtils.isEmpty(polygon.getGoogleTypLatLngList()))
                {
                    if (PolyUtil.containsLocation(latLng, polygon.getGoogleTypLatLngList(), false))
                    {
                        if (polygon.isManualWhitelistSelection() && isWhiteList)
                        {
                            logger.debug("getPolygonByLocation: return polygon polygon.getId(): " + polygon.getId());
                            return polygon;
                        }
                        logger.debug("getPolygonByLocation: else polygon.getId(): " + polygon.getId());
                        retval = polygon;
                    }
                }
            }
        }
        logger.debug("getPolygonByLocation: return polygon retval: " + (retval != null ? retval.getId() : "null"));
        return retval;
    }

    /**
     * Records the point first so a pending response can replay it. Returns false without changes
     * when permissions or polygons are missing or no polygon contains the point, and true
     * otherwise, even when no allowed area exists and the shown areas stay as they were. Each
     * blocking step turns an error into an empty list.
     */
    public boolean selectServiceAreasAt(LatLng latLng)
    {
        lastTappedLocation = latLng;
        if (permissionsById == null || hasNoPolygons())
        {
            return false;
        }
        List<ManualSelectionPolygon> containingPolygons = findPolygonsContaining(latLng)
                .onErrorReturnItem(new ArrayList<>())
                .blockingGet();

        if (ListUtils.isEmpty(containingPolygons))
        {
            PolygonsInfoDebugUtil.showOriginToast();
            return false;
        }

        List<ManualSelectionPolygon> newPolygons = getAllowedServiceAreas(containingPolygons)
                .onErrorReturnItem(new ArrayList<>())
                .blockingGet();

        // In multi-origin mode nothing is marked out of zone; otherwise the ids excluded by the
        // containing polygons become the out-of-zone areas.
        if (!useMultipleOriginPolygons)
        {
            outOfZoneAreas = getExcludedServiceAreas(containingPolygons)
                    .onErrorReturnItem(new ArrayList<>())
                    .blockingGet();
        }
        else
        {
            outOfZoneAreas = new ArrayList<>();
        }

        if (!newPolygons.isEmpty())
        {
            setServiceAreas(newPolygons);
            PolygonsInfoDebugUtil.updateServiceAreas(newPolygons);
            PolygonsInfoDebugUtil.showOriginToast();
        }
        return true;
    }

    /**
     * Returns a new list, so callers can change it without touching polygonsById; null rather than
     * empty when there are no polygons.
     */
    @Nullable
    public List<ManualSelectionPolygon> getPolygons()
    {
        return hasNoPolygons() ? null : new ArrayList<>(polygonsById.values());
    }

    /**
     * Mirror of showServiceArea: the flag is kept for later redraws, and the layers are hidden
     * only when the world polygon is visible.
     */
    void hideServiceArea()
    {
        serviceAreaVisible = false;

        if (serviceAreaPolygon != null && serviceAreaPolygon.isVisible())
        {
            serviceAreaPolygon.setVisible(false);
            if (!ListUtils.isEmpty(outOfZonePolygons))
            {
                for (Polygon p : outOfZonePolygons)
                {
                    p.setVisible(false);
                }
            }
            if (ListUtils.isEmpty(boundaryPolylines))
            {
                return;
            }
            for (ServicePolyline polyline : boundaryPolylines)
            {
                polyline.setVisible(false);
            }
        }
    }

    /**
     * Re-enables setDimmed and takes the highlighted polygon off the map.
     */
    public void reset()
    {
        hideHighlight();
        dimmingDisabled = false;

        if (selectedPolygon != null)
        {
            selectedPolygon.remove();
            selectedPolygon = null;
        }
    }

    /**
     * Uses the camera target, the centre of the view, not the whole viewport; fill and border
     * colour choices depend on it.
     */
    public boolean isCameraInside()
    {
        LatLng cameraLatLng = googleMap.getCameraPosition().target;

        return isInsideServiceArea(cameraLatLng);
    }

    /**
     * True only when the point lies outside every out-of-zone area and
     * LatLngConverter.containsPoint places it in the shown areas; after a tap narrowed them,
     * points in other merged areas count as outside.
     */
    public boolean isInsideServiceArea(LatLng latLng)
    {
        return !isInOutOfZone(latLng) && LatLngConverter.containsPoint(serviceAreas, latLng);
    }

    public boolean hasNoPolygons()
    {
        return polygonsById == null || polygonsById.values().isEmpty();
    }

    /**
     * Computation runs on an Rx computation thread and drawing on the main thread, where map
     * objects are changed. Each call starts its own pipeline and its result is drawn when it
     * arrives. magicHouses only decides the ShownArea kind.
     */
    @SuppressLint("CheckResult")
    private void updateShownArea(final GoogleMap googleMap, final List<ManualSelectionPolygon> serviceAreas,
                                 final List<LatLng> magicHouses, final LatLngBounds visibleBounds)
    {
        Observable.<HoleData>create(emitter -> emitShownArea(visibleBounds, serviceAreas, magicHouses, emitter))
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(shownAreaState -> onShownAreaReady(googleMap, shownAreaState)
                        , throwable -> onShownAreaError(throwable));
    }

    private void removePolylines(List<Polyline> oldPolylines)
    {
        if (oldPolylines == null)
        {
            return;
        }
        for (Polyline oldPolyline : oldPolylines)
        {
            oldPolyline.remove();
        }
    }

    /**
     * Captures the old map lines before boundaryPolylines is replaced, draws the new ones and only
     * then removes the old. The world polygon is created once with no stroke and geodesic edges;
     * later calls only refresh its fill for the current camera position. Holes are set only when
     * they differ, since setHoles replaces every hole ring.
     */
    private void drawShownArea(HoleData shownAreaState, GoogleMap googleMap)
    {
        List<List<LatLng>> shownAreaHoles = shownAreaState.getHoles();
        List<com.google.android.gms.maps.model.Polyline> oldPolylines = new ArrayList<>();
        if (!ListUtils.isEmpty(boundaryPolylines))
        {
            oldPolylines = Observable.fromIterable(boundaryPolylines)
                    .filter(servicePolyline -> servicePolyline.getPolyline() != null)
                    .map(ServicePolyline::getPolyline)
                    .toList()
                    .blockingGet();
        }
        // Must exist before setBoundaryPolylines runs, because styleBoundaryPolyline copies its
        // visibility to each new line.
        if (serviceAreaPolygon == null)
        {
            serviceAreaPolygon = googleMap.addPolygon(new PolygonOptions()
                    .addAll(worldBoundsPoints)
                    .geodesic(true)
                    .strokeWidth(0)
                    .fillColor(getFillColor()));
        }
        else
        {
            serviceAreaPolygon.setFillColor(getFillColor());
        }
        if (!serviceAreaPolygon.getHoles().equals(shownAreaHoles))
        {
            logger.debug("setHoles");
            serviceAreaPolygon.setHoles(shownAreaHoles);
        }
        List<ServicePolyline> polylines = shownAreaState.getPolylines();
        if (!ListUtils.isEmpty(polylines))
        {
            setBoundaryPolylines(polylines);
        }
        removePolylines(oldPolylines);
        // Kept as the last drawn state so the next computation and onShownAreaReady can compare
        // against it.
        storeShownAreaState(shownAreaState);
    }

    /**
     * Draws only while outOfZonePolygons is null, so repeated redraws do not stack copies;
     * refreshServiceAreas clears the list to allow a fresh set. Each polygon takes the current
     * fill colour and the kiosk border width.
     */
    private void drawOutOfZonePolygons()
    {
        if (outOfZoneAreas != null && outOfZonePolygons == null)
        {
            outOfZonePolygons = new ArrayList<>();
            for (ManualSelectionPolygon outOfZoneArea : outOfZoneAreas)
            {
                Polygon polygon = googleMap.addPolygon(new PolygonOptions()
                        .fillColor(getFillColor())
                        .strokeWidth(KioskModeManager.INSTANCE.getBorderWidth())
                        .strokeColor(ContextCompat.getColor(activity, R.color.colorOutOfZoneBorder))
                        .addAll(outOfZoneArea.getGoogleTypLatLngList()));
                outOfZonePolygons.add(polygon);
            }
        }
    }

    /**
     * An unparsable style colour is logged and leaves the line's colour as it was; an empty one
     * falls back to the colour resource.
     */
    private void applyPolylineStyleColor(com.google.android.gms.maps.model.Polyline polyline, PolylineStyle polylineStyle, int colorResId)
    {
        String polylineColor = polylineStyle.getColor();
        if (!TextUtils.isEmpty(polylineColor))
        {
            try
            {
                polyline.setColor(Color.parseColor(polylineColor));
            }
            catch (Exception e)
            {
                logger.error("Failed to parse polyline color: " + polylineColor);
            }
        }
        else
        {
            polyline.setColor(ContextCompat.getColor(activity, colorResId));
        }
    }

    /**
     * Each entry is drawn on the map by styleBoundaryPolyline as it is added, so the new list
     * holds live lines.
     */
    private void setBoundaryPolylines(List<ServicePolyline> polylines)
    {
        boundaryPolylines = new ArrayList<>();
        for (ServicePolyline polyline : polylines)
        {
            boundaryPolylines.add(styleBoundaryPolyline(polyline));
        }
    }

    /**
     * The hole list is kept by reference, and shownArea takes the drawn kind, which clears any
     * UNKNOWN mark.
     */
    private void storeShownAreaState(HoleData shownAreaState)
    {
        if (shownAreaState.getHoles() != null)
        {
            shownAreaState.getHoles().size();
            holes = shownAreaState.getHoles();
        }
        else
        {
            holes = null;
        }
        shownArea = shownAreaState.getShownArea();
        this.shownAreaState = shownAreaState;
    }


    /**
     * Gathers excluded ids across all containing polygons and keeps only ids present in
     * polygonsById; an id named by two polygons appears twice.
     */
    private Single<List<ManualSelectionPolygon>> getExcludedServiceAreas(List<ManualSelectionPolygon> polygons)
    {
        return Observable.fromIterable(polygons)
                .flatMapIterable(this::excludedPolygonIdsOf)
                .filter(polygonsById::containsKey)
                .map(polygonsById::get)
                .toList();
    }

    /**
     * Same gathering for allowed ids; a duplicate entry later yields no second hole, because
     * getVisibleAreas skips a point list it already took.
     */
    private Single<List<ManualSelectionPolygon>> getAllowedServiceAreas(List<ManualSelectionPolygon> polygons)
    {
        return Observable.fromIterable(polygons)
                .flatMapIterable(this::allowedPolygonIdsOf)
                .filter(polygonsById::containsKey)
                .map(polygonsById::get)
                .toList();
    }

    /**
     * Expects a permissions entry for every passed polygon; findPolygonsContaining keeps only such
     * polygons.
     */
    private Iterable excludedPolygonIdsOf(ManualSelectionPolygon polygon) throws Exception
    {
        return permissionsById.get(polygon.getId())
                .getExcludedPolygonIds();
    }

    private Iterable allowedPolygonIdsOf(ManualSelectionPolygon polygon) throws Exception
    {
        return permissionsById.get(polygon.getId())
                .getAllowedPolygonIds();
    }

    private void putPolygon(ManualSelectionPolygon polygon) throws Exception
    {
        polygonsById.put(polygon.getId(), polygon);
    }

    /**
     * Changes and returns the same polygon so the map step can pass it straight to putPolygon.
     */
    private ManualSelectionPolygon convertPolygonCoords(ManualSelectionPolygon polygon) throws Exception
    {
        polygon.setGoogleTypLatLng(new ArrayList<>(toGoogleLatLngs(polygon.getLatLngList())));
        return polygon;
    }

    /**
     * Example: dimmed true on a polygon filled with outOfZoneColor animates it to dimColor; a
     * second call finds dimColor already set and does nothing. The animation always starts from
     * the opposite colour, not from the current fill.
     */
    private void applyFillColor(Polygon polygon, boolean dimmed)
    {
        int startColor = dimmed ? outOfZoneColor : dimColor;
        int endColor = dimmed ? dimColor : outOfZoneColor;
        if (polygon.getFillColor() != endColor)
        {
            animateFillColor(startColor, endColor, polygon);
        }
    }

    /**
     * Undimmed, or without a known style, every line gets colorId; dimmed styled lines take the
     * style's colour, falling back to colorId when that colour is empty.
     */
    private void applyPolylineColor(int colorId, boolean dimmed)
    {
        for (ServicePolyline PolylineInfo : boundaryPolylines)
        {
            Polyline polyline = PolylineInfo.getPolyline();
            String style = PolylineInfo.getStyle();
            if (polyline != null)
            {
                if (!dimmed || TextUtils.isEmpty(style) || polylineStyles == null || !polylineStyles.containsKey(style))
                {
                    polyline.setColor(ContextCompat.getColor(activity, colorId));
                }
                else
                {
                    PolylineStyle polylineStyle = polylineStyles.get(style);
                    if (polylineStyle != null)
                    {
                        applyPolylineStyleColor(polyline, polylineStyle, colorId);
                    }
                }
            }
        }
    }

    /**
     * ArgbEvaluator blends the two colours channel by channel over 400 ms, and each frame sets the
     * fill.
     */
    private void animateFillColor(int startColor, int endColor, Polygon polygon)
    {
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
        colorAnimation.setDuration(400);
        colorAnimation.addUpdateListener(animator -> polygon.setFillColor((int) animator.getAnimatedValue()));
        colorAnimation.start();
    }

    /**
     * A style colour replaces the base border colour only while the camera target is inside the
     * service area; outside, the colour from getBorderColor stays.
     */
    private void applyStyleColor(PolylineOptions polylineOptions, PolylineStyle polylineStyle)
    {
        String polylineColor = polylineStyle.getColor();
        if (!TextUtils.isEmpty(polylineColor) && isCameraInside())
        {
            try
            {
                polylineOptions.color(Color.parseColor(polylineColor));
            }
            catch (Exception e)
            {
                logger.error("Failed to parse polyline color: " + polylineColor);
            }
        }
    }

    /**
     * Only a non-null result overrides the kiosk border width already set in
     * styleBoundaryPolyline.
     */
    private void applyStyleThickness(PolylineOptions polylineOptions, PolylineStyle polylineStyle)
    {
        Integer width = ObjectUtils.resolveOrNull(() -> polylineStyle.getThickness().getGoogleMaps());
        if (width != null)
        {
            polylineOptions.width(width);
        }
    }

    /**
     * Follows the same inside-or-outside choice as getFillColor, so borders and fill change
     * together.
     */
    private int getBorderColor()
    {
        return isCameraInside() ? ContextCompat.getColor(activity, R.color.dim_map_border_color) :
                ContextCompat.getColor(activity, R.color.colorOutOfZoneBorder);
    }

    /**
     * Reapplies the recorded flag after each result so newly created layers follow it.
     */
    private void refreshServiceAreaVisibility()
    {
        if (serviceAreaVisible)
        {
            showServiceArea();
        }
        else
        {
            hideServiceArea();
        }
    }

    private int getFillColor()
    {
        return isCameraInside() ? ContextCompat.getColor(activity, R.color.colorDimMap) :
                ContextCompat.getColor(activity, R.color.colorOutZoneMap);
    }

    /**
     * Both lists non-empty gives VISIBLE_AREA, areas without houses gives FAR_AREA, and no areas
     * gives WHOLE_WORLD whatever the houses. Example: 3 areas with null houses gives FAR_AREA.
     * UNKNOWN is never returned, so a stored UNKNOWN always differs from the next result.
     */
    private ShownArea computeShownArea(List<ManualSelectionPolygon> serviceAreas, List<LatLng> magicHouses)
    {

        if (!ListUtils.isEmpty(serviceAreas) && !ListUtils.isEmpty(magicHouses))
        {
            return ShownArea.VISIBLE_AREA;
        }
        else if (!ListUtils.isEmpty(serviceAreas) && ListUtils.isEmpty(magicHouses))
        {
            return ShownArea.FAR_AREA;
        }

        return ShownArea.WHOLE_WORLD;
    }

    /**
     * Finds every polygon whose Google coordinates contain the point, then filters by permissions.
     * In multi-origin mode, if any containing polygon lacks a permissions entry or a non-empty
     * allowed list, the result is empty.
     */
    private Single<List<ManualSelectionPolygon>> findPolygonsContaining(LatLng latLng)
    {
        List<Integer> containingIds = Observable.fromIterable(polygonsById.values())
                .filter(serviceAreaInfo -> PolyUtil.containsLocation(latLng, serviceAreaInfo.getGoogleTypLatLngList(), false))
                .map(ManualSelectionPolygon::getId)
                .toList()
                .blockingGet();
        // Debug mode repeats the containment scan only to hand full polygons to the debug helper;
        // the returned result is unaffected.
        if (PolygonsInfoDebugUtil.isDebugEnabled())
        {
            List<ManualSelectionPolygon> containingPolygons = Observable.fromIterable(polygonsById.values())
                    .filter(serviceAreaInfo -> PolyUtil.containsLocation(latLng, serviceAreaInfo.getGoogleTypLatLngList(), false))
                    .toList()
                    .blockingGet();

            PolygonsInfoDebugUtil.setServiceAreas(containingPolygons);
            PolygonsInfoDebugUtil.setAggregateDestinations(useMultipleOriginPolygons);
        }
        // With multiple origin polygons every containing polygon must define allowed polygons
        if (useMultipleOriginPolygons && containingIds.size() != Observable.fromIterable(containingIds)
                .filter(permissionsById::containsKey)
                .map(permissionsById::get)
                .filter(p -> !ListUtils.isEmpty(p.getAllowedPolygonIds()))
                .toList()
                .blockingGet()
                .size())
        {
            return Single.just(new ArrayList<>());
        }
        // In single-origin mode a polygon can be dropped by isOriginAllowed, and takeUntil, whose
        // predicate is then true for every item, emits the first surviving polygon and completes,
        // so at most one is returned. In multi-origin mode the predicate is false and every
        // containing polygon with permissions passes.
        return Observable.fromIterable(containingIds)
                .filter(permissionsById::containsKey)
                .filter(id -> isAllowedByOrigins(containingIds, id))
                .map(polygonsById::get)
                .takeUntil(this::isNotMultiOrigin)
                .toList();
    }

    private boolean isNotMultiOrigin(final ManualSelectionPolygon p) throws Exception
    {
        return !useMultipleOriginPolygons;
    }

    private boolean isAllowedByOrigins(List<Integer> ids, Integer id) throws Exception
    {
        return isOriginAllowed(ids, id);
    }

    /**
     * Multi-origin mode accepts every id; otherwise the result comes from
     * ListUtils.listDoesNotContainAny on the polygon's excluded ids and the containing ids.
     * permissionsById must hold the id, which the preceding filter ensures.
     */
    private boolean isOriginAllowed(List<Integer> ids, int id)
    {
        return useMultipleOriginPolygons || ListUtils.listDoesNotContainAny(permissionsById.get(id)
                .getExcludedPolygonIds(), ids);
    }

    /**
     * Starts from the camera-dependent border colour, the kiosk border width and the world
     * polygon's visibility; a known style may override colour, width and pattern and lifts the
     * line to z-index 1. The first point is appended again to close the ring, so the path must be
     * non-empty. The created map line is stored on the same ServicePolyline, which is returned.
     */
    private ServicePolyline styleBoundaryPolyline(ServicePolyline servicePolyline)
    {
        String style = servicePolyline.getStyle();
        PolylineOptions polylineOptions = new PolylineOptions()
                .color(getBorderColor())
                .width(KioskModeManager.INSTANCE.getBorderWidth())
                .visible(serviceAreaPolygon.isVisible());

        if (!TextUtils.isEmpty(style) && polylineStyles != null && polylineStyles.containsKey(style))
        {
            PolylineStyle polylineStyle = polylineStyles.get(style);
            if (polylineStyle != null)
            {
                applyStyleColor(polylineOptions, polylineStyle);
                applyStyleThickness(polylineOptions, polylineStyle);
                applyPolylinePattern(polylineOptions, polylineStyle);
                polylineOptions.zIndex(1);
            }
        }

        List<LatLng> polylinePath = servicePolyline.getPolylineBounds();
        polylineOptions.addAll(polylinePath);
        polylineOptions.add(polylinePath.get(0));
        Polyline polyline = googleMap.addPolyline(polylineOptions);
        servicePolyline.setPolyline(polyline);
        return servicePolyline;
    }

    /**
     * Blocking and synchronous; order is kept and each point is converted with
     * getGoogleStyleLatLng.
     */
    private List<LatLng> toGoogleLatLngs(List<via.rider.frontend.entity.location.LatLng> latLngList)
    {
        return Observable.fromIterable(latLngList)
                .map(via.rider.frontend.entity.location.LatLng::getGoogleStyleLatLng)
                .toList()
                .blockingGet();
    }

    /**
     * Projects the display's top-right and bottom-left pixels to map coordinates, giving a
     * viewport box from the full display size. LatLngBounds throws IllegalArgumentException when
     * the southern latitude exceeds the northern one; that case falls back to a zero-size box at
     * 0,0, which intersects only areas whose bounding box spans that point.
     */
    private LatLngBounds getVisibleBounds()
    {
        LatLngBounds bounds;
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point p = new Point();
        display.getSize(p);
        Point topRight = new Point(p.x, 0);
        Point bottomLeft = new Point(0, p.y);

        try
        {
            LatLng center1 = googleMap.getProjection().fromScreenLocation(topRight);
            LatLng center2 = googleMap.getProjection().fromScreenLocation(bottomLeft);

            bounds = new LatLngBounds(center2, center1);
        }
        catch (IllegalArgumentException e)
        {
            ViaRiderApplication.getInstance().getExceptionHandler().logException(e);
            bounds = LatLngBounds.builder().include(new LatLng(0, 0)).build();
        }
        return bounds;
    }

    /**
     * An area is visible when its bounding box overlaps the boundary and its exact point list was
     * not taken already. Visible non-overlay areas become holes; every visible area, overlays
     * included, gets a boundary line with its style. Example: two non-overlay entries sharing one
     * point list give one hole and one line.
     */
    private Pair<List<List<LatLng>>, List<ServicePolyline>> getVisibleAreas(Collection<ManualSelectionPolygon> serviceAreas,
                                                                            LatLngBounds boundary)
    {
        List<ServicePolyline> polylines = new ArrayList<>();
        List<List<LatLng>> visibleAreas = new ArrayList<>();
        if (!ListUtils.isEmpty(serviceAreas))
        {
            for (ManualSelectionPolygon serviceArea : serviceAreas)
            {

                LatLngBounds.Builder builder = LatLngBounds.builder();
                List<LatLng> latLngs = serviceArea.getGoogleTypLatLngList();
                for (LatLng latLng : latLngs)
                {
                    builder.include(latLng);
                }
                boolean isVisible = boundsIntersect(builder.build(), boundary) && !visibleAreas.contains(latLngs);
                if (isVisible)
                {
                    if (!serviceArea.isOverlay())
                    {
                        visibleAreas.add(latLngs);
                    }
                    polylines.add(new ServicePolyline(serviceArea.getStyle(), latLngs));
                }
                logger.debug(String.format("getVisibleAreasBounds: %1$s with id %2$s is %3$s service zone"
                        , serviceArea.getLabel(), serviceArea.getId(), isVisible ? "in" : "not in"));
            }
        }

        return new Pair<>(visibleAreas, polylines);
    }

    /**
     * Only DOT is recognised; any other or missing pattern leaves the line solid.
     */
    private void applyPolylinePattern(PolylineOptions polylineOptions, PolylineStyle polylineStyle)
    {
        String pattern = polylineStyle.getPattern();
        List<PatternItem> patternItems = null;
        if (PolylineStyle.PolylinePattern.DOT.name().equals(pattern))
        {
            patternItems = Collections.singletonList(new Dot());
        }
        if (!ListUtils.isEmpty(patternItems))
        {
            polylineOptions.pattern(patternItems);
        }
    }

    private void hideHighlight()
    {
        if (selectedPolygon != null && selectedPolygon.isVisible())
        {
            selectedPolygon.setVisible(false);
        }
    }

    /**
     * Boxes intersect when each range reaches the other's on both axes. Example: latitudes 10 to
     * 20 and 15 to 25 overlap since 20 >= 15 and 10 <= 25; the longitude ranges must overlap as
     * well.
     */
    private boolean boundsIntersect(LatLngBounds firstArea, LatLngBounds secondArea)
    {
        try
        {
            return (firstArea.northeast.latitude >= secondArea.southwest.latitude && firstArea.southwest.latitude <= secondArea.northeast.latitude)
                    && (firstArea.northeast.longitude >= secondArea.southwest.longitude && firstArea.southwest.longitude <= secondArea.northeast.longitude);
        }
        catch (IllegalArgumentException e)
        {
            logger.error("Error: ", e);
            return false;
        }
    }

    /**
     * A null or empty list means no point is out of zone.
     */
    private boolean isInOutOfZone(LatLng latLng)
    {
        return !ListUtils.isEmpty(outOfZoneAreas) && LatLngConverter.containsPoint(outOfZoneAreas, latLng);
    }

    /**
     * Runs on the computation thread. Holes and lines come from this.serviceAreas, copied into a
     * new list; the serviceAreas parameter only decides the ShownArea kind. When the holes differ
     * from the last drawn ones, or the camera is flagged unreliable, the stored kind is set to
     * UNKNOWN so this result gets drawn.
     */
    private HoleData computeShownAreaState(LatLngBounds visibleBounds, List<ManualSelectionPolygon> serviceAreas,
                                           List<LatLng> magicHouses)
    {
        List<ServicePolyline> polylines;
        Pair<List<List<LatLng>>, List<ServicePolyline>> pair = getVisibleAreas(new ArrayList<>(this.serviceAreas), visibleBounds);
        List<List<LatLng>> holes = pair.first;
        polylines = pair.second;
        if (holes != null)
        {
            if (!ListUtils.safeEquals(this.holes, holes) || cameraUnreliable)
            {
                shownArea = ShownArea.UNKNOWN;
                logger.debug("getShownAreaBounds: holesBounds has changed or camera position unreliable");
            }
        }
        else
        {
            this.holes = null;
        }
        ShownArea shownArea = computeShownArea(serviceAreas, magicHouses);
        return new HoleData(holes, polylines, shownArea);
    }

    /**
     * Emits one result and leaves the stream open; a thrown exception reaches onShownAreaError.
     */
    private void emitShownArea(LatLngBounds visibleBounds, List<ManualSelectionPolygon> serviceAreas,
                               List<LatLng> magicHouses, ObservableEmitter<HoleData> emitter) throws Exception
    {
        emitter.onNext(computeShownAreaState(visibleBounds, serviceAreas, magicHouses));
    }

    /**
     * Redraws when the new kind differs from the stored one or the state differs by equals;
     * otherwise only visibility and out-of-zone polygons are refreshed. Example: with FAR_AREA
     * stored, a camera move that exposes another area sets the stored kind to UNKNOWN during
     * computation, so the new FAR_AREA differs and the map is redrawn.
     */
    private void onShownAreaReady(GoogleMap googleMap, HoleData shownAreaState) throws Exception
    {
        ShownArea shownArea = shownAreaState.getShownArea();
        if (!(!(this.shownArea != shownArea) && Objects.equals(this.shownAreaState, shownAreaState)))
        {
            drawShownArea(shownAreaState, googleMap);
        }
        refreshServiceAreaVisibility();
        drawOutOfZonePolygons();
        cameraUnreliable = false;
    }

    /**
     * On failure the previous drawing stays, but visibility and out-of-zone polygons are still
     * applied and the unreliable flag is cleared.
     */
    private void onShownAreaError(Throwable throwable) throws Exception
    {
        logger.error("Something went wrong dimming service area", throwable);
        refreshServiceAreaVisibility();
        drawOutOfZonePolygons();
        cameraUnreliable = false;
    }

    /**
     * Kind of area a computed state covers; UNKNOWN only marks the stored kind as stale so the
     * next result is drawn.
     */
    public enum ShownArea
    {
        WHOLE_WORLD,
        VISIBLE_AREA,
        FAR_AREA,
        UNKNOWN
    }

    /**
     * Hides the service areas' boundary lines; the dimmed world polygon stays as it is.
     */
    public void hideBounds()
    {
        // Leaves serviceAreaVisible unchanged; lines drawn later take the world polygon's
        // visibility.
        if (ListUtils.isEmpty(boundaryPolylines))
        {
            return;
        }
        for (ServicePolyline polyline : boundaryPolylines)
        {
            polyline.setVisible(false);
        }
    }
}
