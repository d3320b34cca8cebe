/*
 * Maps an announcement's OK button to a view action that raises GetProposalAuthErrorOkBtnEvent, so
 * pressing OK becomes that state-machine event.
 */
package via.rider.viewmodel

import via.rider.infra.entity.announcement.AnnouncementButtonAction
import via.rider.statemachine.events.proposal.error.actions.GetProposalAuthErrorOkBtnEvent
import via.rider.statemachine.viewaction.ViewAction

class AuthErrorOkActionMap internal constructor() : HashMap<AnnouncementButtonAction, ViewAction>() {
    init {
        val okAction = AnnouncementButtonAction.OK
        val okViewAction = ViewAction.builder()
                .setEvent(GetProposalAuthErrorOkBtnEvent::class.java)
                .build()
        // OK is the only key, so a lookup for any other button finds no entry.
        put(okAction, okViewAction)
    }
}
