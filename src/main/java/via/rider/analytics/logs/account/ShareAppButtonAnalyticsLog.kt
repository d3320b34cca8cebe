/*
 * Builds the share_app_button_click event from the screen, the share method and the promo code,
 * all added when the object is built.
 */
package via.rider.analytics.logs.account

import via.rider.analytics.BaseAnalyticsLog
import via.rider.analytics.enums.AccessFromScreenEnum

/**
 * The rider tapped the share button of the referral screen.
 */
class ShareAppButtonAnalyticsLog(
    accessFromScreen: AccessFromScreenEnum,
    shareMethod: String,
    promoCode: String
) : BaseAnalyticsLog() {

    override val name = "share_app_button_click"

    init {
        // The enum's value string is sent, not its name: Share gives "share".
        addParameter("access_from_screen", accessFromScreen.value)
        addParameter("share_method", shareMethod)
        addParameter("promo_code", promoCode)
    }
}
