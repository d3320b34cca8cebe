/*
 * Carries a FinderResult for the destination geocode answer and, unlike the sibling events,
 * overrides the supported current states instead of the payload class, returning a one-element
 * list that names only IdleState.
 */
package via.rider.statemachine.events.idle

import via.rider.statemachine.states.idle.IdleState
import via.rider.util.address.finder.FinderResult
import via.statemachine.Event
import via.statemachine.State

/** Idle event: destination geocode answer, taken (and sent by the address view model) in the idle states. */
class DestinationGeocodeAddressResponseEvent : Event<FinderResult>() {
    override fun getSupportedCurrentStates(): List<Class<out State<*>>> = listOf(IdleState::class.java)
}
