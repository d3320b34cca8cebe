/*
 * Builds billing_payment_methods_loaded with the offered methods as one text and the login state.
 */
package via.rider.analytics.logs.billing

import via.rider.analytics.BaseAnalyticsLog

/**
 * The payment methods offered on the billing screen were loaded.
 */
class BillingPaymentMethodsLoadedLog(paymentMethods: String?, isLoggedIn: Boolean) : BaseAnalyticsLog() {

    override val name = "billing_payment_methods_loaded"

    init {
        // Null is sent as the text "null", not as "" as toParamValue would give.
        addParameter("payment_methods", paymentMethods ?: "null")
        addParameter("is_logged_in", isLoggedIn.toString())
    }
}
