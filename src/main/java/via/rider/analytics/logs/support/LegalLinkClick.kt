/*
 * Builds the legal link click analytics event by copying its four values into the inherited
 * parameter map when the object is constructed.
 */
package via.rider.analytics.logs.support

import via.rider.analytics.BaseAnalyticsLog

class LegalLinkClick(
    origin: String?,
    linkId: String?,
    linkUrl: String,
    riderId: String,
) : BaseAnalyticsLog() {

    override val name = "legal_link_click"

    init {
        // The two nullable values pass through toParamValue, while the url and rider id go in as
        // given.
        val params = mapOf(
            "origin" to origin.toParamValue(),
            "legal_link_id" to linkId.toParamValue(),
            "legal_link_url" to linkUrl,
            "rider_id" to riderId
        )
        parameters.putAll(params)
    }
}
