/*
 * Holds optional rider, ride, city and driver details that Jackson maps from snake_case JSON keys;
 * each value is a nullable string.
 */
package via.rider.frontend.entity.rider.configurations

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Every parameter defaults to null, so Kotlin also generates a no-argument constructor, and absent
 * keys stay null.
 */
data class EnrichmentFields(
    @JsonProperty("full_name") val fullName: String? = null,
    @JsonProperty("rider_email") val riderEmail: String? = null,
    @JsonProperty("tags") val tags: String? = null,
    @JsonProperty("ride_id") val rideId: String? = null,
    @JsonProperty("rider_id") val riderId: String? = null,
    @JsonProperty("rider_phone") val riderPhone: String? = null,
    @JsonProperty("city_id") val cityId: String? = null,
    @JsonProperty("driver_id") val driverId: String? = null
)
