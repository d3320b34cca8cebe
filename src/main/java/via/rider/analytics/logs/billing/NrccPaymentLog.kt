/*
 * Builds nrcc_payment_request from the payment action, correlation id, web-view flag, provider and
 * price. Every nullable text becomes "", so each key is added on every event.
 */
package via.rider.analytics.logs.billing

import via.rider.analytics.BaseAnalyticsLog

/**
 * A payment with a non-reusable credit card (NRCC) was requested.
 */
class NrccPaymentLog(
    paymentAction: String?,
    correlationId: String?,
    hasWebViewState: Boolean,
    paymentProvider: String?,
    priceInCents: String?
) : BaseAnalyticsLog() {

    override val name = "nrcc_payment_request"

    init {
        addParameter("payment_action", paymentAction.toParamValue())
        addParameter("correlation_id", correlationId.toParamValue())
        // Sent as "true" or "false". The price below is passed on as text, unchanged.
        addParameter("has_web_view_state", hasWebViewState.toString())
        addParameter("payment_provider", paymentProvider.toParamValue())
        addParameter("price_in_cents", priceInCents.toParamValue())
    }
}
