/*
 * Builds payment_session_start from the payment action, method, client and server providers, price
 * and correlation id. Each nullable text is sent as "" when null, so all six keys are added every
 * time.
 */
package via.rider.analytics.logs.billing

import via.rider.analytics.BaseAnalyticsLog

/**
 * A server payment session was started for a payment.
 */
class PaymentSessionStartLog(
    paymentAction: String?,
    paymentMethod: String?,
    paymentProvider: String?,
    serverPaymentProvider: String?,
    priceInCents: String?,
    correlationId: String?
) : BaseAnalyticsLog() {

    override val name = "payment_session_start"

    init {
        addParameter("payment_action", paymentAction.toParamValue())
        addParameter("payment_method", paymentMethod.toParamValue())
        addParameter("payment_provider", paymentProvider.toParamValue())
        addParameter("server_payment_provider", serverPaymentProvider.toParamValue())
        addParameter("price_in_cents", priceInCents.toParamValue())
        // The key name matches the one on payment_request and nrcc_payment_request, and the value
        // passes through unchanged apart from null becoming "".
        addParameter("correlation_id", correlationId.toParamValue())
    }
}
