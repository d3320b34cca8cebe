package via.rider.statemachine.events.idle

import via.rider.util.address.finder.FinderResult
import via.statemachine.Event

/** Idle event: origin address response. */
class OriginAddressResponseEvent : Event<FinderResult>()
