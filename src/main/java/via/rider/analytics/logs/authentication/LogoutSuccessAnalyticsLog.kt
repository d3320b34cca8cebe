/*
 * Builds logout_success with the source of the logout.
 */
package via.rider.analytics.logs.authentication

import via.rider.analytics.BaseAnalyticsLog

/**
 * The rider was logged out; the source names the call that caused it when it was not the rider's
 * own choice (e.g. a password change without credentials).
 */
class LogoutSuccessAnalyticsLog @JvmOverloads constructor(source: String? = null) : BaseAnalyticsLog() {

    override val name = "logout_success"

    init {
        // The Java no-argument constructor from @JvmOverloads and an explicit null both send
        // "user".
        addParameter("source", source ?: "user")
    }
}
