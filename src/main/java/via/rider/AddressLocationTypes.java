/*
 * Keeps one process-wide record of the Google geocoding location type for the pickup and for the
 * dropoff address, taken from a finder result's geometry. Setting the pickup always clears the
 * dropoff, so a dropoff type survives only if it was set after the current pickup.
 */
package via.rider;

import androidx.annotation.Nullable;

import via.rider.frontend.entity.google.Geometry;
import via.rider.model.AddressType;
import via.rider.util.address.finder.FinderResult;

public class AddressLocationTypes {

    private Geometry.GoogleLocationType pickupLocationType;
    private Geometry.GoogleLocationType dropoffLocationType;

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static AddressLocationTypes instance;

    private AddressLocationTypes() {}

    public static AddressLocationTypes getInstance() {
        if (instance == null) {
            instance = new AddressLocationTypes();
        }

        return instance;
    }

    public void clearLocationType(AddressType addressType) {
        setLocationType(addressType, null);
    }

    public Geometry.GoogleLocationType getLocationType2(AddressType addressType) {
        switch (addressType) {
            case PICKUP:
                return pickupLocationType;
            case DROPOFF:
                return dropoffLocationType;
            // Any address type other than PICKUP or DROPOFF has no stored value.
            default:
                return null;
        }
    }

    public void setLocationType(AddressType addressType, @Nullable FinderResult finderResult) {
        Geometry.GoogleLocationType locationType = null;

        if (finderResult != null) {
            // A non-null finder result is expected to carry a geometry; a null result stores null
            // instead.
            locationType = finderResult.getGeometry().getLocationType();
        }

        switch (addressType) {
            case PICKUP:
                pickupLocationType = locationType;
                dropoffLocationType = null;
                break;
            case DROPOFF:
                dropoffLocationType = locationType;
                break;
        }
    }
}
