package via.rider.frontend.entity.ride

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.location.UserVisibleLocation
import java.io.Serializable

/**
 * The vehicle of a ride: where it is now, its plate (raw and as shown), model, a second line of
 * description, photo, and the QR code the rider scans to board.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class VanInfo @JsonCreator constructor(
    @JsonProperty("current_location") val currentLocation: UserVisibleLocation?,
    @JsonProperty("plate_number") val plateNumber: String?,
    @JsonProperty("plate_number_str") val plateNumberStr: String?,
    @JsonProperty("van_model") val vanModel: String?,
    @JsonProperty("van_description_second") val vanDescriptionSecond: String?,
    @JsonProperty("photo_url") val photoUrl: String?,
    @JsonProperty("qr_code") val qrCode: String?
) : Serializable
