/*
 * Constructing a subclass registers it with the machine, so it starts receiving events at once.
 * The class adds the state check that StateMachine runs before calling an on<Event> method, based
 * on handledStateEventPairs. It also has helpers that build events and states through
 * Event.Builder and StateMachine.buildState.
 */
package via.statemachine

import via.statemachine.exceptions.IllegalEventInStateException
import via.statemachine.interfaces.IEventHandler

/** Base of the app's event handlers: registers itself with [stateMachine] and builds states through it. */
abstract class EventHandler(val stateMachine: StateMachine) : IEventHandler {

    /**
     * This runs in the base initializer, so registration happens before the subclass's own
     * properties are initialized.
     */
    init {
        stateMachine.registerEventHandler(this)
    }

    override val handledStateEventPairs: List<StateEventPair>
        get() = emptyList()

    override fun verifyRequiredState(state: State<*>, event: Event<*>) {
        // Only pairs whose event class equals this event's exact class count. With no such pair,
        // any state passes. Otherwise the state must be an instance of one of the pairs' state
        // types, or the exception makes StateMachine move on to the next handler.
        val pairs = handledStateEventPairs.filter { it.eventType == event.javaClass }
        if (pairs.isNotEmpty() && pairs.none { it.stateType.isInstance(state) }) {
            throw IllegalEventInStateException(state, event, "${event.javaClass.simpleName} is not handled in ${state.javaClass.simpleName}")
        }
    }

    /** Makes an event of [clz] carrying [payload], for a handler that passes it on to another of its methods. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Event<*>> buildEvent(clz: Class<T>, payload: Any? = null): T =
        Event.Builder<Any>(clz as Class<out Event<out Any>>).setPayload(payload).build() as T

    fun <T : State<*>> buildState(builder: State.Builder<out T>): T = stateMachine.buildState(builder)

    /**
     * Builds a state of [clz] without a payload of its own: it takes the payload of the latest state
     * of that class (the current one or one in the history), and with [reuseLastState] the current
     * state of exactly that class is kept.
     */
    @Suppress("UNCHECKED_CAST")
    fun buildState(clz: Class<out TypeAndPayload>, reuseLastState: Boolean): State<*> {
        // The payload comes from the latest state that matches clz by isInstance, checking the
        // current state first, or is null if none matches. Handing the current state its own
        // payload marks it as touched in StateMachine.buildState, so when the handler returns that
        // state, its observers get onPayloadUpdatedInPlace.
        val stateClass = clz as Class<State<*>>
        val last: State<*>? = stateMachine.getStateInHistoryByClassType(stateClass)
        return stateMachine.buildState(
            State.builder(stateClass).setPayload(last?.payload).setReuseLastState(reuseLastState)
        )
    }

    /** Builds a state of [clz] (a state class, also when typed as a saved [TypeAndPayload]) with [payload]. */
    @Suppress("UNCHECKED_CAST")
    fun buildState(
        clz: Class<out TypeAndPayload>,
        payload: Any?,
        reuseLastState: Boolean = true,
        updateReusedPayload: Boolean = false,
    ): State<*> = stateMachine.buildState(
        State.builder(clz as Class<State<*>>).setPayload(payload)
            .setReuseLastState(reuseLastState).setUpdateReusedPayload(updateReusedPayload)
    )
}
