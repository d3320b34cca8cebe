/*
 * Adapts a Play services LocationListener so one object can act both as a fused-provider
 * LocationCallback and as a platform LocationListener. Each platform fix is forwarded unchanged.
 */
package via.rider.controllers.googlemap;

import android.location.Location;
import android.location.LocationListener;

import androidx.annotation.NonNull;

import com.google.android.gms.location.LocationCallback;

/**
 * The handle of a running location update request: it passes each fix to its listener until it is
 * given back to {@code LocationProvider.removeLocationUpdates}.
 */
public class LocationRequestHandle extends LocationCallback implements LocationListener {
    private final com.google.android.gms.location.LocationListener listener;

    public LocationRequestHandle(@NonNull com.google.android.gms.location.LocationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        // Only the platform callback forwards here; LocationCallback's result method is not
        // overridden in this class.
        listener.onLocationChanged(location);
    }
}
