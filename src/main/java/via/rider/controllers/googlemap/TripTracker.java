/*
 * Stops the map's running camera animation on refresh, so the next camera move starts from where
 * the camera now is; with no map, refresh does nothing.
 */
package via.rider.controllers.googlemap;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.GoogleMap;

/**
 * Follows the ride's trip on the map: a refresh drops the camera animation still running, so the
 * trip's newest positions are applied at once.
 */
public class TripTracker extends BaseMapController {

    public TripTracker(@NonNull Activity activity, @Nullable GoogleMap googleMap) {
        super(activity, googleMap);
    }

    public void refresh() {
        if (googleMap != null) {
            googleMap.stopAnimation();
        }
    }
}
