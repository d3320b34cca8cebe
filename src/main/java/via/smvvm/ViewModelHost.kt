package via.smvvm

import via.statemachine.Event
import via.statemachine.State

/**
 * A view model that hosts dialog-like states: it names the states whose exit it hears about, and
 * the events that reset, close or cancel a state.
 */
interface ViewModelHost {
    fun getStatesThatListensOnStateExit(): List<Class<*>> = emptyList()

    fun onListenedStateExit(fromState: State<*>, fromEvent: Class<out Event<Any>>): Any? = null

    fun getResetEventFor(fromState: State<*>): Class<out Event<*>>? = null

    fun getCloseEvent(state: State<*>?): Class<out Event<*>>? = null

    fun getCancelEvent(state: State<*>?): Class<out Event<*>>? = null
}
