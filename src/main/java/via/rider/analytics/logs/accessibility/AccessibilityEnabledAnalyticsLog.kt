/*
 * Records an accessibility-enabled event whose type and source parameters are fixed, so every
 * instance sends identical values.
 */
package via.rider.analytics.logs.accessibility

import via.rider.analytics.BaseAnalyticsLog

class AccessibilityEnabledAnalyticsLog: BaseAnalyticsLog() {

    override val name = "accessibility_enabled"

    init {
        parameters["type"] = "voiceover"
        parameters["source"] = "app_launch"
    }
}
