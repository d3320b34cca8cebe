package via.statemachine.interfaces

import via.statemachine.Event
import via.statemachine.State
import via.statemachine.StateEventPair

/**
 * An event handler. Its event interface (say `LegacyEventHandler`) has one `on<Event>` method per
 * event type, and the router beside it (`LegacyEventRouter`) sends each event to that method.
 */
interface IEventHandler {

    /** Events listed here are taken only in the paired states; other events in any state. */
    val handledStateEventPairs: List<StateEventPair>

    /** Throws [via.statemachine.exceptions.IllegalEventInStateException] when [state] doesn't take [event]. */
    fun verifyRequiredState(state: State<*>, event: Event<*>)
}
