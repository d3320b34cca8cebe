package via.smvvm

import via.statemachine.Event
import via.statemachine.State

/** A view model that gives the payload for the error state entered from [fromState] by [fromEvent]. */
interface ErrorStateHandler {
    fun getErrorPayload(fromState: State<*>, fromEvent: Class<out Event<*>>): Any?
}
