package via.rider.analytics.logs.authentication

import via.rider.analytics.BaseAnalyticsLog

/** The login screen was opened, and from where. */
class LoginScreenImpressionAnalyticsLog(entryPoint: LoginScreenEntryPoint?) : BaseAnalyticsLog() {

    /** Where the rider came to the login screen from. */
    enum class LoginScreenEntryPoint(val value: String) {
        SignUp("sign_up"),
        ForgotPassword("forgot_password"),
        Unavailable("unavailable")
    }

    override val name = "login_screen_impression"

    init {
        parameters["entry_point"] = (entryPoint ?: LoginScreenEntryPoint.Unavailable).value
    }
}
