/*
 * Receives the LatLng of a selected location.
 */
package via.rider.interfaces;

import com.google.android.gms.maps.model.LatLng;

public interface LocationListener2 {
    void onLocationSelected(LatLng location);
}
