/*
 * Builds billing_card_scan, which records only whether the payment methods had loaded.
 */
package via.rider.analytics.logs.billing

import via.rider.analytics.BaseAnalyticsLog

/**
 * A card was scanned on the billing screen.
 */
class BillingCardScanLog(paymentMethodsLoaded: Boolean) : BaseAnalyticsLog() {

    override val name = "billing_card_scan"

    init {
        // Sent as "true" or "false".
        addParameter("payment_methods_loaded", paymentMethodsLoaded.toString())
    }
}
