/*
 * Carries the timeslot methods and booking types for a route. Jackson builds it from the named
 * JSON keys and ignores unknown keys, and every field stays null when its key is absent.
 */
package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.ride.recurring.BookingTypeEnum
import via.rider.infra.frontend.response.BaseResponse

/**
 * The ways a city lets the rider pick a scheduled time (e.g. by departure or arrival) and the
 * booking types it offers for the asked route.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class PrescheduledTimeslotsMethodsResponse(
    @JsonProperty("uuid") val uuid: String? = null,
    @JsonProperty("supported_timeslots_methods") val supportedTimeslotsMethods: List<String>? = null,
    @JsonProperty("booking_types") private val bookingTypes: List<BookingTypeEnum>? = null,
) : BaseResponse(uuid) {
    /**
     * bookingTypes is private, so this getter is its only reader; it returns null rather than an
     * empty list when the key was missing.
     */
    fun getBookingTypes(): List<BookingTypeEnum>? = bookingTypes
}
