/*
 * Gives map-screen controllers a shared holder for the activity and a GoogleMap that may arrive
 * later, together with touch state and empty gesture hooks. The map comes through the constructor,
 * onMapReady or setMap; until then isReady is false and getCameraTarget is null. onMapTouched and
 * onGestureFinished work as a pair: touches set the flags, and only onGestureFinished clears them.
 */
package via.rider.controllers.googlemap;

import android.app.Activity;
import android.content.res.Resources;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import via.rider.ViaRiderApplication;
import via.rider.infra.logging.ViaLogger;

import via.rider.ViaRiderApplication;

/**
 * Base of the controllers that draw on the map screen's {@link GoogleMap}: it keeps the activity and
 * the map, and follows whether the rider is touching or dragging the map.
 */
public abstract class BaseMapController {
    /**
     * getClass() is the runtime class, so log lines carry the concrete controller's name.
     */
    protected final ViaLogger logger = ViaLogger.getLogger(getClass());
    protected final Activity activity;
    /**
     * Null until the map is ready; subclasses must check it or isReady before use.
     */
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
        // @CallSuper requires overrides to call this, so the field is set before subclass code
        // uses the map.
        this.googleMap = googleMap;
    }

    @Nullable
    public GoogleMap getGoogleMap() {
        return googleMap;
    }

    public boolean isReady() {
        return googleMap != null;
    }

    protected Resources getResources() {
        return activity.getResources();
    }

    /** The rider put a finger on the map ({@code false}) or started dragging it ({@code true}). */
    public void onMapTouched(boolean touchEventSourceIsGesture) {
        mapTouched = true;
        // Sticky: once a drag is reported, later plain touches keep it. Example:
        // onMapTouched(true) then onMapTouched(false) still leaves it true until
        // onGestureFinished.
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

    public void setMap(GoogleMap map) {
        this.googleMap = map;
    }

    /** Where the camera looks now, or null before the map is there. */
    @Nullable
    public LatLng getCameraTarget() {
        // Null both while there is no map and when the map reports no camera position.
        return googleMap != null && googleMap.getCameraPosition() != null ? googleMap.getCameraPosition().target : null;
    }

    /** Posts an event to the app's event bus (the map screen listens there). */
    public void postEvent(@NonNull Object event) {
        // Goes to the same bus BaseController subscribes its controllers to while they are
        // resumed.
        ViaRiderApplication.getInstance().getEventBus().post(event);
    }

    // The map's gestures, handed on to each controller; a controller overrides the ones it follows.

    public void scrollCameraBy(float diffX, float diffY) {
    }

    public void zoomBy(double relativeVal) {
    }

    public void moveToLastCameraPosition(boolean animate) {
    }

    public void resetCameraToLast() {
    }

    public void onMapAngleChanged(float bearing, float tilt) {
    }

    public void onZoomChanged(double zoom) {
    }

    public void onDoubleTap() {
    }

    public void onMapScrolled() {
    }

    public void onMapMoved(float x, float y) {
    }

    public void onCameraIdle() {
    }

    public void onNightModeChanged(boolean isOn) {
    }
}
