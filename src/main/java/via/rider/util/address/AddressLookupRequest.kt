package via.rider.util.address

import com.google.android.gms.maps.model.LatLng
import via.rider.model.AddressType

/**
 * A lookup of the address at a point for a pickup or dropoff: whether it runs silently (no error
 * reported to the rider) and the place name already known for the point, if any.
 */
class AddressLookupRequest(
    val latLng: LatLng,
    val addressType: AddressType,
    val silent: Boolean,
    val knownName: String?
)
