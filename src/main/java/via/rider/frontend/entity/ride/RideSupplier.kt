/*
 * Maps the server's supplier strings to constants through @JsonProperty. Each constant is tied to
 * a string resource, so the name shown follows the device language.
 */
package via.rider.frontend.entity.ride

import androidx.annotation.StringRes
import com.fasterxml.jackson.annotation.JsonProperty
import maacom.saptco.R

/** Who operates a proposed or booked ride, with the name the rider hears and reads for it. */
enum class RideSupplier(@StringRes val textId: Int) {
    /**
     * The JSON name must match the server's value exactly for Jackson to pick this constant.
     */
    @JsonProperty("via") VIA(R.string.ride_supplier_via),
    @JsonProperty("via_private") VIA_PRIVATE(R.string.ride_supplier_via_private),
    @JsonProperty("via_express") VIA_EXPRESS(R.string.ride_supplier_via_express),
    @JsonProperty("shared_taxi") SHARED_TAXI(R.string.ride_supplier_shared_taxi),
    @JsonProperty("flex") FLEX(R.string.ride_supplier_flex),
    @JsonProperty("public_transport") PUBLIC_TRANSPORT(R.string.ride_supplier_public_transport),
    @JsonProperty("autonomous_vehicle") AUTONOMOUS_VEHICLE(R.string.ride_supplier_autonomous_vehicle)
}
