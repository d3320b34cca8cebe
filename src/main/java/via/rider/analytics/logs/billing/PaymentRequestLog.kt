/*
 * Builds payment_request from the payment session's answer. Each nullable text becomes "", so
 * every key is added each time. The client token itself is never added, and only whether one was
 * present is sent.
 */
package via.rider.analytics.logs.billing

import via.rider.analytics.BaseAnalyticsLog

/**
 * The payment session answered; whether it asks for a web verification and whether it handed a
 * client token are sent (never the token itself).
 */
class PaymentRequestLog(
    paymentAction: String?,
    paymentMethod: String?,
    paymentProvider: String?,
    serverPaymentProvider: String?,
    priceInCents: String?,
    hasWebViewState: Boolean,
    correlationId: String?,
    clientToken: String?
) : BaseAnalyticsLog() {

    override val name = "payment_request"

    init {
        addParameter("payment_action", paymentAction.toParamValue())
        addParameter("payment_method", paymentMethod.toParamValue())
        addParameter("payment_provider", paymentProvider.toParamValue())
        addParameter("server_payment_provider", serverPaymentProvider.toParamValue())
        addParameter("price_in_cents", priceInCents.toParamValue())
        addParameter("has_web_view_state", hasWebViewState.toString())
        // The same correlation_id key appears on payment_session_start and nrcc_payment_request.
        addParameter("correlation_id", correlationId.toParamValue())
        // Null and "" both give "false", and any other token gives "true".
        addParameter("has_client_token", (!clientToken.isNullOrEmpty()).toString())
    }
}
