/*
 * Each @JsonProperty maps a constant to the lower-case string the server uses, so "optional" reads
 * as OPTIONAL.
 */
package via.rider.frontend.entity.ride

import com.fasterxml.jackson.annotation.JsonProperty

/** Whether the rider's account asks for an expense code when booking. */
enum class ExpenseCodeType {
    @JsonProperty("mandatory") MANDATORY,
    @JsonProperty("optional") OPTIONAL,
    @JsonProperty("none") NONE
}
