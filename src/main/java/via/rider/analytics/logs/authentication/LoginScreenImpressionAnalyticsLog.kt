/*
 * Builds login_screen_impression with the entry point. The enum is also imported by the sign-up
 * logs for their entry_point parameter.
 */
package via.rider.analytics.logs.authentication

import via.rider.analytics.BaseAnalyticsLog

/**
 * The login screen was shown; the entry point tells from where it was opened.
 */
class LoginScreenImpressionAnalyticsLog(entryPoint: LoginScreenEntryPoint) : BaseAnalyticsLog() {

    /** Passed between screens as an intent extra, hence an enum (Serializable). */
    enum class LoginScreenEntryPoint(val analyticsName: String) {
        /**
         * The analyticsName is sent, not the constant name: Unavailable gives "unavailable".
         */
        Home("home"),
        SignUp("sign_up"),
        ForgotPassword("forgot_password"),
        Unavailable("unavailable")
    }

    override val name = "login_screen_impression"

    init {
        addParameter("entry_point", entryPoint.analyticsName)
    }
}
