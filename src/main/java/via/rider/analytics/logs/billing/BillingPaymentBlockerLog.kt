/*
 * Builds the impression for a dialog that blocks adding a payment method, under a name that the
 * caller chooses.
 */
package via.rider.analytics.logs.billing

import via.rider.analytics.BaseAnalyticsLog

/**
 * A dialog that blocks adding a payment method was shown.
 */
class BillingPaymentBlockerLog(
    eventName: String,
    blockerType: String?,
    accessFromScreen: String,
    paymentMethodType: String?
) : BaseAnalyticsLog() {

    override val name = eventName

    init {
        addParameter("blocker_type", blockerType.toParamValue())
        addParameter("access_from_screen", accessFromScreen)
        addParameter("payment_method_type", paymentMethodType.toParamValue())
        // Fixed as "impression", which sets this event apart from BillingBlockerLog, where the
        // action comes from the caller.
        addParameter("action", "impression")
    }
}
