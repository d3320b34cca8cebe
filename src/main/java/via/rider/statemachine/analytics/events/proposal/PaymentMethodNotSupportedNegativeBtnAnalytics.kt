/*
 * Logs a book_ride_dialog_click for the negative button of the payment-method-not-supported
 * announcement. Every parameter is fixed and nothing is read from the state or the event. The
 * action is ChangePaymentMethod and the result is Back, while type, source and access screen match
 * the positive button's record, so the two clicks share a name and are told apart by action and
 * result.
 */
package via.rider.statemachine.analytics.events.proposal

import com.mparticle.MParticle

import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.analytics.logs.billing.BookRideDialogAction
import via.rider.analytics.logs.billing.BookRideDialogResult
import via.rider.analytics.logs.billing.BookRideDialogSource
import via.rider.analytics.logs.billing.BookRideDialogType
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalPaymentMethodNotSupportedErrorAnnouncementNegativeBtnEvent
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog
import via.statemachine.annotations.AutoEventAnalytics

/**
 * The negative button's click; PaymentMethodNotSupportedAnnouncementButtonAnalytics reports the
 * positive one.
 */
@AutoEventAnalytics(events = [AcceptProposalPaymentMethodNotSupportedErrorAnnouncementNegativeBtnEvent::class])
class PaymentMethodNotSupportedNegativeBtnAnalytics : EventAnalyticsLog<AcceptProposalPaymentMethodNotSupportedErrorAnnouncementNegativeBtnEvent>() {
    override fun getType(): String {
        return MParticle.EventType.Other.toString()
    }

    override fun getName(previousState: State<*>, event: AcceptProposalPaymentMethodNotSupportedErrorAnnouncementNegativeBtnEvent): String {
        return "book_ride_dialog_click"
    }

    override fun addAnalyticsParams(
        previousState: State<*>,
        event: AcceptProposalPaymentMethodNotSupportedErrorAnnouncementNegativeBtnEvent
    ) {

        // Unlike on the positive button, the action is not read from the announcement, so it is
        // present on every record.
        addParameter("action", BookRideDialogAction.ChangePaymentMethod.analyticsName)
        addParameter("result", BookRideDialogResult.Back.analyticsName)
        addParameter("type", BookRideDialogType.BookingBlocker.analyticsName)
        addParameter("source", BookRideDialogSource.BookWithDebit.analyticsName)
        addParameter("access_from_screen", AccessFromScreenEnum.Proposal.value)
    }
}
