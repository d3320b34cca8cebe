/*
 * Builds phone_verification_code_sent from the resend flag, verification type, flow and login
 * type. The enums are sent by constant name, not by a separate analytics string.
 */
package via.rider.analytics.logs.authentication

import via.rider.analytics.BaseAnalyticsLog
import via.rider.frontend.entity.verification.VerificationType
import via.rider.model.PhoneVerificationFlow

/**
 * A verification code was sent to the rider's phone.
 */
class PhoneVerificationAnalyticsLog(
    isResend: Boolean,
    verificationType: VerificationType,
    flow: PhoneVerificationFlow,
    loginType: String
) : BaseAnalyticsLog() {

    override val name = "phone_verification_code_sent"

    init {
        // Boolean.toString sends "true" or "false".
        addParameter("is_resend", isResend.toString())
        // lowercase() works without the device locale, so a constant named ABC_DEF is always sent
        // as "abc_def".
        addParameter("verification_type", verificationType.name.lowercase())
        addParameter("flow", flow.name.lowercase())
        addParameter("login_type", loginType)
    }
}
