/*
 * Maps an announcement's OK button to a view action that raises AcceptProposalAuthErrorOkBtnEvent,
 * so pressing OK becomes that state-machine event.
 */
package via.rider.viewmodel

import via.rider.infra.entity.announcement.AnnouncementButtonAction
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalAuthErrorOkBtnEvent
import via.rider.statemachine.viewaction.ViewAction

class AcceptProposalAuthErrorActionMap internal constructor() : HashMap<AnnouncementButtonAction, ViewAction>() {
    init {
        val okAction = AnnouncementButtonAction.OK
        val okViewAction = ViewAction.builder()
                .setEvent(AcceptProposalAuthErrorOkBtnEvent::class.java)
                .build()
        // Only OK is put, so a lookup for any other button finds no entry.
        put(okAction, okViewAction)
    }
}
