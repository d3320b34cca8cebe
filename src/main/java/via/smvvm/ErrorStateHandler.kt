/*
 * Implemented by view models that handle errors. getErrorStates lists the error state classes; the
 * other three methods supply the error payload and the events for the positive and negative
 * buttons, and any of them may return null.
 */
package via.smvvm

import via.statemachine.Event
import via.statemachine.State

/**
 * A view model that handles error states: which states are its errors, the payload of the error
 * state entered from [fromState] by [fromEvent], and the events its dialog's buttons send.
 */
interface ErrorStateHandler {
    /**
     * Returns null when no payload applies.
     */
    fun getErrorPayload(fromState: State<*>, fromEvent: Class<out Event<*>>): Any?

    fun getErrorStates(): List<Class<*>>

    /** The event the dialog's positive button sends in the error state [fromState]. */
    fun getErrorPositiveEvent(fromState: State<*>): Class<out Event<*>>?

    /** The event the dialog's negative button sends; null when it only closes the dialog. */
    fun getErrorNegativeEvent(state: State<*>?): Class<out Event<*>>?
}
