/*
 * Carries no parameters, only the logout_click name, which is separate from logout_success.
 */
package via.rider.analytics.logs.authentication

import via.rider.analytics.BaseAnalyticsLog

/**
 * The rider tapped log out (before confirming).
 */
class LogoutAnalyticsLog : BaseAnalyticsLog() {

    override val name = "logout_click"
}
