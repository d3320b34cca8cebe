package via.rider.statemachine.events.proposal.error.actions

import via.statemachine.Event

/** Proposal flow event: Unsupported app version error cancel btn. */
class UnsupportedAppVersionErrorCancelBtnEvent : Event<Any?>()
