/*
 * Builds the public_transport_buy_ticket_click event for both outcomes of the button. When
 * isBuyClick is true, action is "buy"; when false, it is "dismiss". The leg count becomes a
 * decimal string, and the proposal uuid and button text may be null.
 */
package via.rider.analytics.logs.trip.publictransport

import via.rider.analytics.BaseAnalyticsLog

/**
 * The rider tapped the buy-ticket button of a public transport trip (the operator's app or site)
 * or dismissed it.
 */
class PublicTransportBuyTicketAnalyticsLog(
    isBuyClick: Boolean,
    proposalUuid: String?,
    numberOfLegs: Int,
    buttonText: String?
) : BaseAnalyticsLog() {

    override val name = "public_transport_buy_ticket_click"

    init {
        addParameter("action", if (isBuyClick) "buy" else "dismiss")
        addParameter("proposal_uuid", proposalUuid.toParamValue())
        addParameter("number_of_legs", numberOfLegs.toString())
        addParameter("button_text", buttonText.toParamValue())
    }
}
