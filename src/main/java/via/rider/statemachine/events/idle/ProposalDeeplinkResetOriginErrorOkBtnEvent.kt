package via.rider.statemachine.events.idle

import via.statemachine.Event

/** Idle event: proposal deeplink reset origin error ok btn. */
class ProposalDeeplinkResetOriginErrorOkBtnEvent : Event<Any?>()
