/*
 * Logs an add-payment-method tap, then opens the payment-methods loader screen for a result with
 * the persona and account data the activity holds.
 */
package via.rider.activities

import com.forter.mobile.fortersdk.models.TrackType
import via.rider.features.payment_methods.PaymentMethodsLoaderActivity
import via.rider.frontend.entity.person.PersonaType
import via.rider.util.AnalyticsEventUtils

fun BasePaymentMethodsActivity.addPaymentMethod() {
    AnalyticsEventUtils.trackEvent(
        TrackType.TAP,
        "ADD_PAYMENT_METHOD"
    )
    var personaId: Long? = null
    val personaType: PersonaType?
    val profileFlow = profilesFlow
    val personaInfo = this.personaInfo
    // A persona id is passed only when both the profile flow and persona info exist. Without them,
    // ChangePaymentMethodActivity still gets the SELF_BUSINESS type, and every other screen passes
    // a null type.
    if (profileFlow != null && personaInfo != null) {
        personaId = personaInfo.personaId
        personaType = personaInfo.personaType
    } else if (this is ChangePaymentMethodActivity) {
        personaType = PersonaType.SELF_BUSINESS
    } else personaType = null

    val intent = PaymentMethodsLoaderActivity.createIntent(
        this,
        accessFromScreen,
        personaId,
        accountResponse,
        commuterBenefitBins,
        personaType
    )
    startActivityForResultWithAnimation(
        intent,
        4
    )
}
