package via.rider.statemachine.events.proposal.error.actions

import via.statemachine.Event

/** Proposal flow event: Unsupported app version error update btn. */
class UnsupportedAppVersionErrorUpdateBtnEvent : Event<Any?>()
