package via.rider.frontend.entity.person

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/** A phone number: the country's ISO code, the number in E.164 form and the country calling code. */
data class PhoneDetails @JsonCreator constructor(
    @get:JsonProperty("iso_country_code") @param:JsonProperty("iso_country_code") val isoCountryCode: String?,
    @get:JsonProperty("e164_format") @param:JsonProperty("e164_format") val e164Format: String?,
    @get:JsonProperty("country_phone_code") @param:JsonProperty("country_phone_code") val countryPhoneCode: String?
) : Serializable {
    /** The callers' spelling of the ISO country code getter. */
    @com.fasterxml.jackson.annotation.JsonIgnore
    fun getISOCountryCode(): String? = isoCountryCode
}
