/*
 * Builds go_to_login_click with the login type, passed through unchanged.
 */
package via.rider.analytics.logs.authentication

import via.rider.analytics.BaseAnalyticsLog

/**
 * "Go to login" was tapped on the sign-up screen.
 */
class GoToLoginAnalyticsLog(loginType: String) : BaseAnalyticsLog() {

    override val name = "go_to_login_click"

    init {
        addParameter("login_type", loginType)
    }
}
