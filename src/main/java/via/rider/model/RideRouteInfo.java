/*
 * An immutable holder of four points, set once by the constructor and read through the getters.
 * The constructor accepts any point as null, and each getter hands back exactly the reference it
 * was given. These are Google Maps LatLng objects, not the module's own LatLng type.
 */
package via.rider.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * The points of a booked ride that the map draws walking directions between: where the rider
 * is, the pickup, the drop-off and the final destination.
 */
public class RideRouteInfo {
    private final LatLng origin;
    private final LatLng pickup;
    private final LatLng dropoff;
    private final LatLng destination;

    public RideRouteInfo(LatLng origin, LatLng pickup, LatLng dropoff, LatLng destination) {
        this.origin = origin;
        this.pickup = pickup;
        this.dropoff = dropoff;
        this.destination = destination;
    }

    public LatLng getOrigin() {
        return origin;
    }

    public LatLng getPickup() {
        return pickup;
    }

    public LatLng getDropoff() {
        return dropoff;
    }

    public LatLng getDestination() {
        return destination;
    }
}
