/*
 * Builds sign_up_error from an API error that may be null.
 */
package via.rider.analytics.logs.authentication

import via.rider.analytics.BaseAnalyticsLog
import via.rider.infra.frontend.error.APIError

/**
 * The server refused the sign-up details; the error's class and message are sent.
 */
class SignUpErrorAnalyticsLog(error: APIError?) : BaseAnalyticsLog() {

    override val name = "sign_up_error"

    init {
        // The runtime class's simple name is sent, so a subclass gives its own name. A null error
        // gives "" for both keys.
        addParameter("error_type", error?.javaClass?.simpleName.toParamValue())
        addParameter("error_message", error?.message.toParamValue())
    }
}
