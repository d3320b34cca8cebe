/*
 * Maps both the OK and DISMISS buttons of an announcement to view actions that raise
 * GetProposalSkipBillingAnnouncementErrorOkBtnEvent. Either way of closing the announcement
 * therefore leads to the same state-machine event.
 */
package via.rider.viewmodel

import via.rider.infra.entity.announcement.AnnouncementButtonAction
import via.rider.statemachine.events.proposal.error.actions.GetProposalSkipBillingAnnouncementErrorOkBtnEvent
import via.rider.statemachine.viewaction.ViewAction

class SkipBillingDismissActionMap internal constructor() : HashMap<AnnouncementButtonAction, ViewAction>() {
    init {
        val okAction = AnnouncementButtonAction.OK
        val okViewAction = ViewAction.builder()
                .setEvent(GetProposalSkipBillingAnnouncementErrorOkBtnEvent::class.java)
                .build()
        put(okAction, okViewAction)
        // DISMISS gets its own ViewAction, built with the same event class as OK, so dismissing
        // has the same effect as confirming.
        val dismissAction = AnnouncementButtonAction.DISMISS
        val dismissViewAction = ViewAction.builder()
                .setEvent(GetProposalSkipBillingAnnouncementErrorOkBtnEvent::class.java)
                .build()
        put(dismissAction, dismissViewAction)
    }
}
