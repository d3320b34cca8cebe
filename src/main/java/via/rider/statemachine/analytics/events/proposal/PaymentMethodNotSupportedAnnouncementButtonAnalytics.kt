/*
 * Logs a book_ride_dialog_click for the positive button of the announcement shown when the payment
 * method is not supported for a proposal. Only the action parameter depends on the event, and it
 * is read from the announcement's second button. The other four parameters are fixed, marking the
 * dialog as a booking blocker for a debit booking opened from the proposal screen.
 */
package via.rider.statemachine.analytics.events.proposal

import com.mparticle.MParticle

import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.analytics.logs.billing.BookRideDialogAction
import via.rider.analytics.logs.billing.BookRideDialogResult
import via.rider.analytics.logs.billing.BookRideDialogSource
import via.rider.analytics.logs.billing.BookRideDialogType
import via.rider.infra.entity.announcement.AnnouncementButton
import via.rider.infra.entity.announcement.AnnouncementButtonAction
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalPaymentMethodNotSupportedErrorAnnouncementPositiveBtnEvent
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog
import via.statemachine.annotations.AutoEventAnalytics

/**
 * The positive button's click (PaymentMethodNotSupportedNegativeBtnAnalytics reports the negative
 * one): a Confirm result with an action read from the announcement.
 */
@AutoEventAnalytics(events = [AcceptProposalPaymentMethodNotSupportedErrorAnnouncementPositiveBtnEvent::class])
class PaymentMethodNotSupportedAnnouncementButtonAnalytics : EventAnalyticsLog<AcceptProposalPaymentMethodNotSupportedErrorAnnouncementPositiveBtnEvent>() {
    override fun getType(): String {
        return MParticle.EventType.Other.toString()
    }

    override fun getName(previousState: State<*>, event: AcceptProposalPaymentMethodNotSupportedErrorAnnouncementPositiveBtnEvent): String {
        return "book_ride_dialog_click"
    }

    override fun addAnalyticsParams(
        previousState: State<*>,
        event: AcceptProposalPaymentMethodNotSupportedErrorAnnouncementPositiveBtnEvent
    ) {
        var bookRideDialogAction: BookRideDialogAction? = null
        try {
            // Index 1 is the second button. A null announcement or button list, a list with fewer
            // than two entries, or an element that is not an AnnouncementButton throws here and
            // lands in the catch.
            val action = (event.payload.announcement!!.buttons!![1] as AnnouncementButton).action
            // For example, OPEN_SUBSCRIPTION_FORM maps to Viapass; any action other than purchase
            // credit or subscription form maps to Ok.
            bookRideDialogAction = when (action) {
                AnnouncementButtonAction.OPEN_PURCHASE_CREDIT -> BookRideDialogAction.RideCredits
                AnnouncementButtonAction.OPEN_SUBSCRIPTION_FORM -> BookRideDialogAction.Viapass
                else -> BookRideDialogAction.Ok
            }
        } catch (ex: Throwable) {
            // without a readable second button the action parameter is left out
        }
        // The action is added only when the mapping above succeeded; the four parameters after it
        // are added on every click.
        bookRideDialogAction?.let { addParameter("action", it.analyticsName) }
        addParameter("result", BookRideDialogResult.Confirm.analyticsName)
        addParameter("type", BookRideDialogType.BookingBlocker.analyticsName)
        addParameter("source", BookRideDialogSource.BookWithDebit.analyticsName)
        addParameter("access_from_screen", AccessFromScreenEnum.Proposal.value)
    }
}
