// Stand-in for Play-services maps: a map kept in memory (markers, shapes, camera, listeners), no renderer.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Camera changes take effect as a map's would: moveCamera at once, animateCamera on the next turn of the
 * main looper; the camera listeners (move started, move, idle, canceled) and animation callbacks are
 * called on the main looper in the order a map calls them. A tap on a marker is made with
 * {@link #performMarkerClick(Marker)}.
 */
public final class GoogleMap {
    private static final float MIN_ZOOM = 2.0f;
    private static final float MAX_ZOOM = 21.0f;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private View view;
    private final Map<String, Marker> markers = new LinkedHashMap<>();
    private final Map<String, Polyline> polylines = new LinkedHashMap<>();
    private final Map<String, Polygon> polygons = new LinkedHashMap<>();
    private final UiSettings uiSettings = new UiSettings();
    private final int[] padding = new int[4];
    private int nextId;

    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0f, 0f);
    private float minZoomPreference = MIN_ZOOM;
    private float maxZoomPreference = MAX_ZOOM;
    private Animation animation;

    private boolean indoorEnabled = true;
    private boolean myLocationEnabled;
    private Location myLocation;
    private LocationSource locationSource;
    private MapStyleOptions mapStyle;

    private OnCameraMoveStartedListener onCameraMoveStartedListener;
    private OnCameraMoveListener onCameraMoveListener;
    private OnCameraMoveCanceledListener onCameraMoveCanceledListener;
    private OnCameraIdleListener onCameraIdleListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMyLocationChangeListener onMyLocationChangeListener;

    private final LocationSource.OnLocationChangedListener locationChangedListener = location -> {
        myLocation = location;
        if (onMyLocationChangeListener != null && location != null) {
            onMyLocationChangeListener.onMyLocationChange(location);
        }
    };

    GoogleMap(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The view that shows this map: its size is the viewport. */
    void attachView(View view) {
        this.view = view;
    }

    // ---- viewport -------------------------------------------------------------------------------

    private DisplayMetrics metrics() {
        return context.getResources().getDisplayMetrics();
    }

    float getDensity() {
        return metrics().density;
    }

    /** The view's width, or the display's while the view has not been laid out. */
    int getViewportWidth() {
        return view != null && view.getWidth() > 0 ? view.getWidth() : metrics().widthPixels;
    }

    int getViewportHeight() {
        return view != null && view.getHeight() > 0 ? view.getHeight() : metrics().heightPixels;
    }

    int[] getPadding() {
        return padding.clone();
    }

    float clampZoom(float zoom) {
        return Math.max(minZoomPreference, Math.min(maxZoomPreference, zoom));
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    public Projection getProjection() {
        return new Projection(camera, getViewportWidth(), getViewportHeight(), padding, getDensity());
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    // ---- camera ---------------------------------------------------------------------------------

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void setMaxZoomPreference(float maxZoom) {
        maxZoomPreference = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, maxZoom));
        minZoomPreference = Math.min(minZoomPreference, maxZoomPreference);
        applyCamera(camera);
    }

    public void setMinZoomPreference(float minZoom) {
        minZoomPreference = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, minZoom));
        maxZoomPreference = Math.max(minZoomPreference, maxZoomPreference);
        applyCamera(camera);
    }

    public float getMaxZoomLevel() {
        return maxZoomPreference;
    }

    public float getMinZoomLevel() {
        return minZoomPreference;
    }

    private void applyCamera(CameraPosition position) {
        camera = new CameraPosition(position.target, clampZoom(position.zoom),
                Math.max(0f, Math.min(90f, position.tilt)), position.bearing);
        if (view != null) {
            view.invalidate();
        }
    }

    /** Moves the camera at once; the camera listeners are told on the main looper. */
    public void moveCamera(CameraUpdate update) {
        CameraPosition target = update.resolve(this);
        cancelAnimation();
        applyCamera(target);
        handler.post(() -> {
            notifyMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
            notifyMove();
            notifyIdle();
        });
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        animateCamera(update, 0, callback);
    }

    /**
     * Starts an animation to the update's position: it ends on the main looper (the stand-in draws no frames)
     * unless another camera change or {@link #stopAnimation()} cancels it first.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        // Zero passes this check here, unlike the library, which throws for any duration that is
        // not strictly positive. The duration is otherwise ignored: the camera jumps straight to
        // the target on the next main-looper turn, with a single move call and no frames in
        // between.
        if (durationMs < 0) {
            throw new IllegalArgumentException("durationMs must be positive");
        }
        startAnimation(update.resolve(this), OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION, callback);
    }

    private void startAnimation(CameraPosition target, int reason, CancelableCallback callback) {
        cancelAnimation();
        Animation started = new Animation(target, callback);
        animation = started;
        handler.post(() -> {
            if (animation != started) {
                return;
            }
            notifyMoveStarted(reason);
            animation = null;
            applyCamera(started.target);
            notifyMove();
            if (started.callback != null) {
                started.callback.onFinish();
            }
            notifyIdle();
        });
    }

    /** A finger drags the map by screen pixels: the camera follows (move started for a gesture on the first step). */
    void drag(float dx, float dy, boolean first) {
        cancelAnimation();
        if (first) {
            notifyMoveStarted(OnCameraMoveStartedListener.REASON_GESTURE);
        }
        applyCamera(CameraUpdateFactory.scrollBy(dx, dy).resolve(this));
        notifyMove();
    }

    /** The finger lifts after a drag: the camera stops. */
    void endDrag() {
        notifyIdle();
    }

    public void stopAnimation() {
        cancelAnimation();
    }

    private void cancelAnimation() {
        Animation running = animation;
        if (running == null) {
            return;
        }
        animation = null;
        if (onCameraMoveCanceledListener != null) {
            onCameraMoveCanceledListener.onCameraMoveCanceled();
        }
        if (running.callback != null) {
            running.callback.onCancel();
        }
    }

    private void notifyMoveStarted(int reason) {
        if (onCameraMoveStartedListener != null) {
            onCameraMoveStartedListener.onCameraMoveStarted(reason);
        }
    }

    private void notifyMove() {
        if (onCameraMoveListener != null) {
            onCameraMoveListener.onCameraMove();
        }
    }

    private void notifyIdle() {
        if (onCameraIdleListener != null) {
            onCameraIdleListener.onCameraIdle();
        }
    }

    // ---- markers and shapes -----------------------------------------------------------------------

    public Marker addMarker(MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("Position is required in MarkerOptions");
        }
        Marker marker = new Marker("m" + nextId++, options, removed -> {
            markers.remove(removed.getId());
            invalidate();
        });
        markers.put(marker.getId(), marker);
        invalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        String id = "pl" + nextId++;
        Polyline polyline = new Polyline(id, options, () -> {
            polylines.remove(id);
            invalidate();
        });
        polylines.put(id, polyline);
        invalidate();
        return polyline;
    }

    public Polygon addPolygon(PolygonOptions options) {
        String id = "pg" + nextId++;
        Polygon polygon = new Polygon(id, options, () -> {
            polygons.remove(id);
            invalidate();
        });
        polygons.put(id, polygon);
        invalidate();
        return polygon;
    }

    public void clear() {
        for (Marker marker : new ArrayList<>(markers.values())) {
            marker.remove();
        }
        for (Polyline polyline : new ArrayList<>(polylines.values())) {
            polyline.remove();
        }
        for (Polygon polygon : new ArrayList<>(polygons.values())) {
            polygon.remove();
        }
    }

    /** The markers on the map, in the order they were added (stand-in: what a map shows). */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers.values());
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines.values());
    }

    public List<Polygon> getPolygons() {
        return new ArrayList<>(polygons.values());
    }

    /**
     * A tap on the marker (stand-in: the way a test or the app's own code taps one). The click listener
     * answers first; if it does not consume the tap, the map shows the info window and centres the marker.
     */
    public boolean performMarkerClick(Marker marker) {
        if (!markers.containsKey(marker.getId()) || !marker.isVisible()) {
            return false;
        }
        if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) {
            return true;
        }
        marker.showInfoWindow();
        startAnimation(new CameraPosition.Builder(camera).target(marker.getPosition()).build(),
                OnCameraMoveStartedListener.REASON_API_ANIMATION, null);
        return true;
    }

    private void invalidate() {
        if (view != null) {
            view.postInvalidate();
        }
    }

    // ---- layers and style -------------------------------------------------------------------------

    public void setIndoorEnabled(boolean enabled) {
        indoorEnabled = enabled;
    }

    public boolean isIndoorEnabled() {
        return indoorEnabled;
    }

    /** Takes the style if its JSON is a list of style rules, as a map does; false otherwise. */
    public boolean setMapStyle(MapStyleOptions style) {
        if (style == null) {
            mapStyle = null;
            return true;
        }
        try {
            new JSONArray(style.getJson());
        } catch (JSONException e) {
            return false;
        }
        mapStyle = style;
        return true;
    }

    public MapStyleOptions getMapStyle() {
        return mapStyle;
    }

    /**
     * No location permission is checked here, unlike the library, which throws SecurityException
     * without one. With no LocationSource set, nothing supplies a location, so getMyLocation stays
     * null, where the library falls back to its own location provider.
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) {
            return;
        }
        myLocationEnabled = enabled;
        if (locationSource != null) {
            if (enabled) {
                locationSource.activate(locationChangedListener);
            } else {
                locationSource.deactivate();
            }
        }
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** The source the my-location layer reads; it is active while the layer is enabled. */
    public void setLocationSource(LocationSource source) {
        if (locationSource != null && myLocationEnabled) {
            locationSource.deactivate();
        }
        locationSource = source;
        if (source != null && myLocationEnabled) {
            source.activate(locationChangedListener);
        }
    }

    public Location getMyLocation() {
        return myLocationEnabled ? myLocation : null;
    }

    // ---- listeners ------------------------------------------------------------------------------

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        onCameraMoveStartedListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        onCameraMoveListener = listener;
    }

    public void setOnCameraMoveCanceledListener(OnCameraMoveCanceledListener listener) {
        onCameraMoveCanceledListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        onMyLocationChangeListener = listener;
    }

    /** The map has nothing to download: it counts as loaded on the next turn of the main looper. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        if (callback != null) {
            handler.post(callback::onMapLoaded);
        }
    }

    private static final class Animation {
        final CameraPosition target;
        final CancelableCallback callback;

        Animation(CameraPosition target, CancelableCallback callback) {
            this.target = target;
            this.callback = callback;
        }
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraMoveCanceledListener {
        void onCameraMoveCanceled();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }
}
