/*
 * Builds the deeplink_service_failure event from the service name, error code and message.
 */
package via.rider.analytics.logs.app

import via.rider.analytics.BaseAnalyticsLog

/**
 * A deeplink service (attribution) reported a failure at start.
 */
class DeeplinkServiceFailureLog(serviceName: String?, errorCode: String?, errorMessage: String?) : BaseAnalyticsLog() {

    override val name = "deeplink_service_failure"

    init {
        // Each null argument becomes "", so all three keys are added on every event.
        addParameter("service_name", serviceName.toParamValue())
        addParameter("error_code", errorCode.toParamValue())
        addParameter("error_message", errorMessage.toParamValue())
    }
}
