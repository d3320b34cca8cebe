/*
 * Parses one repeat option from the timeslots answer; unknown keys are ignored and every field may
 * be missing.
 */
package via.rider.frontend.entity.ride.recurring

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/**
 * One way a prescheduled ride may repeat, as the timeslots answer offers it: its type, the title
 * shown for it, and whether it lets the rider pick the weekdays (custom daily).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class RecurringOption(
    @JsonProperty("type") val type: RecurringType?,
    @JsonProperty("title") val title: String?,
    @JsonProperty("custom_daily") val customDaily: Boolean?
) : Serializable {

    /**
     * Treats a missing customDaily as false, so only an explicit true counts, and it is kept out
     * of written JSON.
     */
    @JsonIgnore
    fun isCustomDailyType(): Boolean = customDaily == true
}
