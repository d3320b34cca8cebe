/*
 * Builds sign_up_payment_method from an optional nonce, the login type and the entry point. The
 * secondary constructor passes a null nonce.
 */
package via.rider.analytics.logs.authentication

import via.rider.analytics.BaseAnalyticsLog
import via.rider.analytics.logs.authentication.LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint

/**
 * The payment-method step of sign-up ended, with a payment nonce when a method was added.
 */
class SignUpPaymentMethodAnalyticsLog(
    paymentNonce: String?,
    loginType: String,
    entryPoint: LoginScreenEntryPoint
) : BaseAnalyticsLog() {

    /** No payment method was added. */
    constructor(loginType: String, entryPoint: LoginScreenEntryPoint) : this(null, loginType, entryPoint)

    /**
     * Both constructors share this name and the init below.
     */
    override val name = "sign_up_payment_method"

    init {
        // Any non-null nonce gives "true", an empty one included. A null nonce, or the
        // two-argument constructor, gives "false".
        addParameter("payment_method_added", (paymentNonce != null).toString())
        addParameter("login_type", loginType)
        addParameter("entry_point", entryPoint.analyticsName)
    }
}
