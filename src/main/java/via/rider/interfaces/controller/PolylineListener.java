/*
 * Receives map route events: a polyline added or removed, changed ride info, a cleared route and a
 * cleared map.
 */
package via.rider.interfaces.controller;

import com.google.android.gms.maps.model.Polyline;

import via.rider.frontend.entity.ride.RideInfo;

public interface PolylineListener {
    void onPolylineAdded(Polyline googlePolyline);

    void onPolylineRemoved();

    void onRideInfoChanged(RideInfo rideInfo);

    void onRouteCleared();

    void onMapCleared();
}
