/*
 * Receives map idle events, each non-null camera position change, and zoom changes described as
 * MapZoomChange.
 */
package via.rider.interfaces.controller;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.CameraPosition;

import via.rider.model.MapZoomChange;

public interface MapControllerListener {

    void onMapIdle();

    void onCameraPositionChanged(@NonNull CameraPosition cameraPosition);

    void onZoomChanged(MapZoomChange zoomChange);

}
