/*
 * Every member has a default body that returns an empty list or null, so a view model that
 * implements this interface overrides only the hooks it needs, and the rest read as "none". The
 * methods are independent lookups keyed by a state or a state class. The interface holds no state
 * and requires no order of calls.
 */
package via.smvvm

import via.statemachine.Event
import via.statemachine.State

/**
 * A view model that hosts dialog-like states: it names the states whose exit it hears about, and
 * the events that reset, close or cancel a state.
 */
interface ViewModelHost {
    /**
     * The default is empty, so a host that overrides nothing names no states here.
     */
    fun getStatesThatListensOnStateExit(): List<Class<*>> = emptyList()

    fun onListenedStateExit(fromState: State<*>, fromEvent: Class<out Event<Any>>): Any? = null

    fun getResetEventFor(fromState: State<*>): Class<out Event<*>>? = null

    /**
     * The state argument may be null here and in getCancelEvent and getEventFor, unlike the other
     * lookups, which take a non-null state.
     */
    fun getCloseEvent(state: State<*>?): Class<out Event<*>>? = null

    fun getCancelEvent(state: State<*>?): Class<out Event<*>>? = null

    /** The event that the hosted state [state] leads to; null when none. */
    fun getEventFor(state: State<*>?): Class<out Event<Any>>? = null

    /** The event sent when the listened state [fromState] is left by going back. */
    fun getListenedStateExitUseCaseForState(fromState: State<*>): Class<out Event<*>>? = null

    /** The event sent when the listened state [fromState] is confirmed. */
    fun getListenedStateConfirmUseCaseForState(fromState: State<*>): Class<out Event<*>>? = null

    /** Request codes of the screens and fragments whose results this view model handles. */
    fun getAllCallbackHostedFragmentRequestCodes(): List<Int> = emptyList()

    /** The dialog states this view model shows, with the events their buttons send. */
    fun getDialogStates(): List<Class<*>> = emptyList()

    fun getPositiveEventClass(fromState: State<*>): Class<out Event<*>>? = null

    fun getNegativeEventClass(fromState: State<*>): Class<out Event<*>>? = null

    /** The states a deep link may lead to that this view model handles. */
    fun getDeeplinkStateClasses(): List<Class<*>> = emptyList()
}
