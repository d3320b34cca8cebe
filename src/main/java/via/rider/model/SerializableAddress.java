/*
 * A mutable bean: the no-argument constructor and the setters let a JSON mapper build it field by
 * field, while the other two constructors fill it at once, the three-argument one without a short
 * form. getLatLng builds a new LatLng from the two doubles on each call. It carries @JsonIgnore,
 * so it is not written as an extra property.
 */
package via.rider.model;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import via.rider.frontend.entity.location.LatLng;

/**
 * An address the rider used or saved: its coordinates, its full description and an optional short
 * form. Kept in the address repositories as JSON.
 */
public class SerializableAddress implements Serializable {

    /**
     * The no-argument constructor leaves both coordinates at 0.0, a real position, so these fields
     * alone cannot tell an unfilled address from one at 0, 0.
     */
    private double latitude;
    private double longitude;
    private String desc;
    @Nullable
    private String shortAddress;

    public SerializableAddress() {
    }

    public SerializableAddress(double latitude, double longitude, String desc) {
        this(latitude, longitude, desc, null);
    }

    public SerializableAddress(double latitude, double longitude, String desc, @Nullable String shortAddress) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.desc = desc;
        this.shortAddress = shortAddress;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Nullable
    public String getShortAddress() {
        return shortAddress;
    }

    public void setShortAddress(@Nullable String shortAddress) {
        this.shortAddress = shortAddress;
    }

    @JsonIgnore
    public LatLng getLatLng() {
        // A new object on each call, built from the current latitude and longitude, so later
        // setter calls are not reflected in a LatLng taken earlier.
        return new LatLng(latitude, longitude);
    }

    @Override
    public String toString() {
        // shortAddress is left out, so (1.5, 2.0, "Main St") prints as SerializableAddress(1.5,
        // 2.0, Main St). getSimpleName means a subclass prints its own name.
        return getClass().getSimpleName() + "(" + latitude + ", " + longitude + ", " + desc + ")";
    }
}
