package via.rider.interfaces.controller;

import com.google.android.gms.maps.model.Polyline;

import via.rider.model.RideInfo2;

/**
 * Reports polyline, ride-info, route and map clearing events.
 */
public interface PolylineListener {
    void onPolylineAdded(Polyline googlePolyline);

    void onPolylineRemoved();

    void onRideInfoChanged(RideInfo2 rideInfo);

    void onRouteCleared();

    void onMapCleared();
}
