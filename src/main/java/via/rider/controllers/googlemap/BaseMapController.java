package via.rider.controllers.googlemap;

import android.app.Activity;
import android.content.res.Resources;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.GoogleMap;
import com.mparticle.MParticle;

import java.util.Map;
import com.google.android.gms.maps.model.LatLng;

import via.rider.ViaRiderApplication;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.logging.ViaLogger;

/**
 * Base of the controllers that draw on the map screen's {@link GoogleMap}: it keeps the activity and
 * the map, and follows whether the rider is touching or dragging the map.
 */
public abstract class BaseMapController {
    protected final ViaLogger logger = ViaLogger.getLogger(getClass());
    protected final Activity activity;
    @Nullable
    protected GoogleMap googleMap;
    private boolean mapTouched;
    private boolean touchedByGesture;

    protected BaseMapController(@NonNull Activity activity, @Nullable GoogleMap googleMap) {
        this.activity = activity;
        this.googleMap = googleMap;
    }

    @CallSuper
    public void onMapReady(@NonNull GoogleMap googleMap) {
        this.googleMap = googleMap;
    }

    @Nullable
    public GoogleMap getGoogleMap() {
        return googleMap;
    }

    public boolean isReady() {
        return googleMap != null;
    }

    /**
     * Posts the event on the application's event bus.
     */
    public void postEvent(@NonNull Object event) {
        ViaRiderApplication.getInstance2().getEventBus().post(event);
    }

    protected Resources getResources() {
        return activity.getResources();
    }

    /** The rider put a finger on the map ({@code false}) or started dragging it ({@code true}). */
    public void onMapTouched(boolean touchEventSourceIsGesture) {
        mapTouched = true;
        touchedByGesture = touchedByGesture || touchEventSourceIsGesture;
    }

    /** The rider's drag or pinch ended. */
    public void onGestureFinished() {
        mapTouched = false;
        touchedByGesture = false;
    }

    public boolean isMapTouched() {
        return mapTouched;
    }

    /** Whether the map is being moved by the rider's gesture rather than by the app. */
    public boolean isMovedByGesture() {
        return touchedByGesture;
    }

    /** Hands a new map to the controller. */
    public void setMap(@Nullable GoogleMap map) {
        this.googleMap = map;
    }

    /** Where the camera looks now, or null before the map is ready. */
    @Nullable
    public LatLng getCameraTarget() {
        if (googleMap == null || googleMap.getCameraPosition() == null) {
            return null;
        }
        return googleMap.getCameraPosition().target;
    }

    // The map screen forwards the map's events to each of its controllers through the methods
    // below; a controller overrides those it follows, the others do nothing.

    public void scrollCameraBy(float diffX, float diffY) {
    }

    public void moveToLastCameraPosition(boolean animate) {
    }

    public void resetCameraToLast() {
    }

    public void zoomBy(double relativeVal) {
    }

    public void onMapAngleChanged(float bearing, float tilt) {
    }

    public void onZoomChanged(double zoom) {
    }

    public void onDoubleTap() {
    }

    /** The rider scrolled the map (the screen's own event). */
    public void onScrolled() {
    }

    /** The rider scrolled the map (as forwarded to each controller). */
    public void onMapScrolled() {
    }

    public void onMapMoved(float x, float y) {
    }

    public void onCameraIdle() {
    }

    public void onNightModeChanged(boolean isOn) {
    }

    /** Logs one of the map's analytics events with its properties. */
    protected void trackEvent(@NonNull String eventName, @NonNull MParticle.EventType eventType,
                              @Nullable Map<String, String> properties) {
        AnalyticsLogger.logCustomProperty(eventName, eventType, properties);
    }
}
