/*
 * The annotated constructor builds it, with defaults on its parameters: an empty proposals list
 * and a zoom time of 0. Jackson sets headerText, costDisclaimer, frequencyHeader,
 * expenseCodeDetails and rideSupplier through their annotated properties after construction. Every
 * property is a var, so callers can replace values after parsing, and unknown keys are ignored.
 */
package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.ride.ExpenseCodeType
import via.rider.frontend.entity.ride.ProposalContainer
import via.rider.frontend.entity.ride.RideProposal
import via.rider.frontend.entity.ride.UnavailableProvider
import via.rider.infra.frontend.response.BaseResponse

/**
 * The proposals for an origin and destination, best first, with their currency; [proposal] is the
 * single legacy proposal when the server sends one. [requestId] names this round of proposals.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ProposalResponse @JsonCreator constructor(
    @JsonProperty("uuid") val uuid: String? = null,
    @JsonProperty("proposal") var proposal: RideProposal? = null,
    @JsonProperty("proposals") var proposals: List<ProposalContainer> = emptyList(),
    @JsonProperty("pricing_message") var pricingMessage: String? = null,
    @JsonProperty("currency") var currencyCode: String? = null,
    @JsonProperty("zoom_time_in_seconds") var zoomTimeInSeconds: Int = 0,
    @JsonProperty("expense_code_type") var expenseCodeType: ExpenseCodeType? = null,
    @JsonProperty("unavailable_providers") var unavailableProviders: List<UnavailableProvider>? = null,
    @JsonProperty("request_id") var requestId: String? = null
) : BaseResponse(uuid) {
    /**
     * This is not a constructor parameter, so it is filled through its setter after construction
     * and stays null when the key is absent; the three properties below work the same way.
     */
    @JsonProperty("header_text")
    var headerText: String? = null

    @JsonProperty("cost_disclaimer")
    var costDisclaimer: String? = null

    @JsonProperty("frequency_header")
    var frequencyHeader: String? = null

    @JsonProperty("expense_code_details")
    var expenseCodeDetails: via.rider.frontend.entity.ride.ExpenseCodeDetails? = null

    /** Who operates the proposed rides, when the server names one for the whole answer. */
    @JsonProperty("ride_supplier")
    var rideSupplier: via.rider.frontend.entity.ride.RideSupplier? = null
}
