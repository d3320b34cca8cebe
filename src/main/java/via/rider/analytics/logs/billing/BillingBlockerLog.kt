/*
 * Builds a payment-blocker answer event under a name that the caller chooses, so one class serves
 * several events.
 */
package via.rider.analytics.logs.billing

import via.rider.analytics.BaseAnalyticsLog

/**
 * The rider answered a dialog that blocks adding a payment method (e.g. a missing CPF).
 */
class BillingBlockerLog(
    eventName: String,
    blockerType: String?,
    accessFromScreen: String,
    paymentMethodType: String?,
    blockerAction: String?,
    action: String?
) : BaseAnalyticsLog() {

    /**
     * The caller's name is used as given, with no check.
     */
    override val name = eventName

    init {
        // Every nullable field becomes "", while accessFromScreen is required and sent as is.
        addParameter("blocker_type", blockerType.toParamValue())
        addParameter("access_from_screen", accessFromScreen)
        addParameter("payment_method_type", paymentMethodType.toParamValue())
        addParameter("blocker_action", blockerAction.toParamValue())
        addParameter("action", action.toParamValue())
    }
}
