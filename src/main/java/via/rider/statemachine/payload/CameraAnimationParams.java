/*
 * Mutable builder for one map camera move: each setter stores its value and returns the same
 * object so calls chain, and a consumer reads the settings back through the getters. Nothing is
 * validated or cross-checked, so conflicting settings are all kept.
 */
package via.rider.statemachine.payload;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import via.statemachine.Event;

/**
 * How the map camera should move: one location centers on it (with optional bearing, tilt and
 * zoom), more fit their bounds, none scrolls by the offsets. The event, if any, is dispatched once
 * the move ends.
 */
public class CameraAnimationParams {

    /**
     * Final and created empty, so getLocations never returns null; insertion order and duplicates
     * are kept.
     */
    private final List<LatLng> locations = new ArrayList<>();
    /**
     * Boxed so null can mean not set; bearing, tilt and zoom all start null.
     */
    private Float bearing;
    private Float tilt;
    private Float zoom;
    /**
     * These ints are 0 until set.
     */
    private int boundSize;
    private int offset;
    /**
     * Both start null and are only assigned together by setScrollBy.
     */
    private Float scrollByX;
    private Float scrollByY;
    private boolean animate;
    private Integer animationDuration;
    /**
     * Assigned only together with the payload through setPendingEvent; both stay null until then.
     */
    private Class<? extends Event> pendingEventClazz;
    private Object eventPaylod;

    /**
     * Appends without checks, so the same point added twice is stored twice, e.g.
     * addLocation(a).addLocation(a) yields two entries.
     */
    public CameraAnimationParams addLocation(LatLng location) {
        locations.add(location);
        return this;
    }

    /**
     * Returns the live list, not a copy, so changes made through it alter these params.
     */
    public List<LatLng> getLocations() {
        return locations;
    }

    public Float getBearing() {
        return bearing;
    }

    public CameraAnimationParams setBearing(Float bearing) {
        this.bearing = bearing;
        return this;
    }

    public Float getTilt() {
        return tilt;
    }

    public CameraAnimationParams setTilt(Float tilt) {
        this.tilt = tilt;
        return this;
    }

    public Float getZoom() {
        return zoom;
    }

    public CameraAnimationParams setZoom(Float zoom) {
        this.zoom = zoom;
        return this;
    }

    public int getBoundSize() {
        return boundSize;
    }

    public CameraAnimationParams setBoundSize(int boundSize) {
        this.boundSize = boundSize;
        return this;
    }

    public int getOffset() {
        return offset;
    }

    public CameraAnimationParams setOffset(int offset) {
        this.offset = offset;
        return this;
    }

    public Float getScrollByX() {
        return scrollByX;
    }

    public Float getScrollByY() {
        return scrollByY;
    }

    /**
     * Sets both axes at once; passing null for one clears it.
     */
    public CameraAnimationParams setScrollBy(Float x, Float y) {
        this.scrollByX = x;
        this.scrollByY = y;
        return this;
    }

    public boolean isAnimate() {
        return animate;
    }

    public CameraAnimationParams setAnimate(boolean animate) {
        this.animate = animate;
        return this;
    }

    public Integer getAnimationDuration() {
        return animationDuration;
    }

    public CameraAnimationParams setAnimationDuration(Integer animationDuration) {
        this.animationDuration = animationDuration;
        return this;
    }

    public Class<? extends Event> getPendingEventClazz() {
        return pendingEventClazz;
    }

    public Object getEventPaylod() {
        return eventPaylod;
    }

    /** The event to dispatch, with its payload, when the camera stops. */
    public CameraAnimationParams setPendingEvent(Class<? extends Event> eventClazz, Object payload) {
        this.pendingEventClazz = eventClazz;
        this.eventPaylod = payload;
        return this;
    }
}
