/*
 * Builds the contact_support_action_click event from four arguments. Only the sub-service name is
 * nullable and goes through toParamValue. Its key is sub_service, not sub_service_name. The
 * is_default flag arrives already as a string.
 */
package via.rider.analytics.logs.support

import via.rider.analytics.BaseAnalyticsLog

/**
 * The rider chose a way to contact support ("call" or "email").
 */
class ContactSupportActionClick(
    accessFromScreen: String,
    contactMethod: String,
    subServiceName: String?,
    isDefault: String
) : BaseAnalyticsLog() {

    override val name = "contact_support_action_click"

    init {
        addParameter("access_from_screen", accessFromScreen)
        addParameter("contact_method", contactMethod)
        addParameter("sub_service", subServiceName.toParamValue())
        addParameter("is_default", isDefault)
    }
}
