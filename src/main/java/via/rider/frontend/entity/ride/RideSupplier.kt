package via.rider.frontend.entity.ride

import com.fasterxml.jackson.annotation.JsonProperty

/** Who operates a proposed or booked ride. */
enum class RideSupplier {
    @JsonProperty("via") VIA,
    @JsonProperty("via_private") VIA_PRIVATE,
    @JsonProperty("via_express") VIA_EXPRESS,
    @JsonProperty("shared_taxi") SHARED_TAXI,
    @JsonProperty("flex") FLEX,
    @JsonProperty("public_transport") PUBLIC_TRANSPORT,
    @JsonProperty("autonomous_vehicle") AUTONOMOUS_VEHICLE
}
