/*
 * Carries a coordinate as Google Maps' LatLng, converting the app's own LatLng through
 * googleStyleLatLng, together with an address type that may be null.
 */
package via.rider.util.address.finder

import com.google.android.gms.maps.model.LatLng
import via.rider.model.AddressType

/** A point to turn into an address, and which address (pickup or dropoff) it is for. */
class GeocodeRequest(val latLng: LatLng, val addressType: AddressType?) {

    constructor(latLng: via.rider.frontend.entity.location.LatLng, addressType: AddressType?) :
        this(latLng.googleStyleLatLng, addressType)
}
