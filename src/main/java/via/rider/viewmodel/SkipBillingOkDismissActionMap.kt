/*
 * Maps both the OK and DISMISS buttons of an announcement to view actions that raise
 * GetProposalSkipBillingAnnouncementErrorOkBtnEvent. Whichever button closes the announcement, the
 * state machine receives that one event.
 */
package via.rider.viewmodel

import via.rider.infra.entity.announcement.AnnouncementButtonAction
import via.rider.statemachine.events.proposal.error.actions.GetProposalSkipBillingAnnouncementErrorOkBtnEvent
import via.rider.statemachine.viewaction.ViewAction

class SkipBillingOkDismissActionMap internal constructor() : HashMap<AnnouncementButtonAction, ViewAction>() {
    init {
        val okAction = AnnouncementButtonAction.OK
        val okViewAction = ViewAction.builder()
                .setEvent(GetProposalSkipBillingAnnouncementErrorOkBtnEvent::class.java)
                .build()
        put(okAction, okViewAction)
        // DISMISS is built separately but with the same event class as OK, so both keys lead to
        // the same outcome.
        val dismissAction = AnnouncementButtonAction.DISMISS
        val dismissViewAction = ViewAction.builder()
                .setEvent(GetProposalSkipBillingAnnouncementErrorOkBtnEvent::class.java)
                .build()
        put(dismissAction, dismissViewAction)
    }
}
