/*
 * Maps an announcement's OPEN_SUBSCRIPTION_FORM button to a view action that raises
 * GetProposalSubscriptionRequiredErrorOkBtnEvent. That button press becomes the state-machine
 * event.
 */
package via.rider.viewmodel

import via.rider.infra.entity.announcement.AnnouncementButtonAction
import via.rider.statemachine.events.proposal.error.actions.GetProposalSubscriptionRequiredErrorOkBtnEvent
import via.rider.statemachine.viewaction.ViewAction

class SubscriptionRequiredActionMap internal constructor() : HashMap<AnnouncementButtonAction, ViewAction>() {
    init {
        val subscriptionAction = AnnouncementButtonAction.OPEN_SUBSCRIPTION_FORM
        val subscriptionViewAction = ViewAction.builder()
                .setEvent(GetProposalSubscriptionRequiredErrorOkBtnEvent::class.java)
                .build()
        // No OK or DISMISS entry is added, so only the subscription-form button has an action.
        put(subscriptionAction, subscriptionViewAction)
    }
}
