/*
 * Builds sign_up_type, sending the given type text unchanged.
 */
package via.rider.analytics.logs.authentication

import via.rider.analytics.BaseAnalyticsLog

/**
 * The kind of sign-up the rider goes through ("otp" or "email_password").
 */
class SignUpTypeAnalyticsLog(signUpType: String) : BaseAnalyticsLog() {

    override val name = "sign_up_type"

    init {
        addParameter("sign_up_type", signUpType)
    }
}
