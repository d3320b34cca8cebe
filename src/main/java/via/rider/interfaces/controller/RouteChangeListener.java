/*
 * Receives an updated route as a non-null MapPoint, along with the initial route's start and end
 * coordinates, either of which may be null.
 */
package via.rider.interfaces.controller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;

import via.rider.model.MapPoint;

public interface RouteChangeListener {
    void onRouteUpdated(@NonNull MapPoint mapPoint,
                        @Nullable LatLng initialRouteStartPointCoordinates,
                        @Nullable LatLng initialRouteEndPointCoordinates);
}
