/*
 * Builds sign_up_screen_impression with the login type and the analyticsName of the entry point.
 */
package via.rider.analytics.logs.authentication

import via.rider.analytics.BaseAnalyticsLog
import via.rider.analytics.logs.authentication.LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint

/**
 * The sign-up details were accepted and the next sign-up screen is shown.
 */
class SignUpScreenImpressionAnalyticsLog(loginType: String, entryPoint: LoginScreenEntryPoint) : BaseAnalyticsLog() {

    override val name = "sign_up_screen_impression"

    init {
        addParameter("login_type", loginType)
        addParameter("entry_point", entryPoint.analyticsName)
    }
}
