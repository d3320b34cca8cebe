package via.rider.analytics

import via.sdk.consentmanager.ConsentType
import via.statemachine.analytics.AbstractAnalyticsLog

/**
 * Base of the app's own analytics logs; these alone can name the consent types they need.
 */
abstract class BaseAnalyticsLog : AbstractAnalyticsLog() {

    /**
     * Null lets the consent manager fall back on its defaults for this event name.
     */
    open fun consentTypes(): Set<ConsentType>? = null

    /**
     * A missing value is sent as an empty string.
     */
    protected fun String?.toParamValue(): String = this ?: ""
}
