/*
 * Carries no parameters, only the card_scan_start name.
 */
package via.rider.analytics.logs.billing

import via.rider.analytics.BaseAnalyticsLog

/**
 * The card scanner was opened.
 */
class CardScanStartLog : BaseAnalyticsLog() {

    override val name = "card_scan_start"
}
