/*
 * Pairs a ticket field name with its value, both non-null strings.
 */
package via.rider.frontend.entity.rider.tickets

import com.fasterxml.jackson.annotation.JsonProperty

data class ScanTicketDetails(
    @JsonProperty("name") val name: String,
    @JsonProperty("value") val value: String
)
