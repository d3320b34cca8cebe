/*
 * Builds sign_up_entry with the deeplink flag, the login type and the shared login entry point.
 */
package via.rider.analytics.logs.authentication

import via.rider.analytics.BaseAnalyticsLog
import via.rider.analytics.logs.authentication.LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint

/**
 * The sign-up screen was opened.
 */
class SignUpEntryAnalyticsLog(
    fromDeeplink: Boolean,
    loginType: String,
    entryPoint: LoginScreenEntryPoint
) : BaseAnalyticsLog() {

    override val name = "sign_up_entry"

    init {
        // Sent as "true" or "false".
        addParameter("from_deeplink", fromDeeplink.toString())
        addParameter("login_type", loginType)
        // Uses the login screen's analyticsName, for example "forgot_password".
        addParameter("entry_point", entryPoint.analyticsName)
    }
}
