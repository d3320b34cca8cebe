/*
 * Adds entry_point in the shared base init, so each subclass only supplies its event name. Sign-up
 * is the only entry point offered.
 */
package via.rider.analytics.logs.agreements

import via.rider.analytics.BaseAnalyticsLog

/**
 * A tap on one of the legal documents (terms, privacy policy), with the screen it came from.
 */
abstract class BaseLegalAgreementsAnalyticsLog(entryPoint: EntryPoint) : BaseAnalyticsLog() {

    enum class EntryPoint(val analyticsName: String) {
        SignUp("sign_up")
    }

    init {
        addParameter("entry_point", entryPoint.analyticsName)
    }
}
