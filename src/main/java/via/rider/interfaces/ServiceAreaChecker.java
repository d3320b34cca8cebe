/*
 * Answers whether a map coordinate lies within the service area.
 */
package via.rider.interfaces;

import com.google.android.gms.maps.model.LatLng;

public interface ServiceAreaChecker {
    boolean isWithinServiceArea(LatLng location);
}
