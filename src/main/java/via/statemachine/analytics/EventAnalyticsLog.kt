/*
 * Event-triggered log whose fill asks the subclass for permission, name and parameters, then
 * merges the parameters gathered in the shared context for the concrete log class; the reporter
 * tracks it only when fill returns true.
 */
package via.statemachine.analytics

import via.statemachine.Event
import via.statemachine.State

/**
 * An analytics log reported when an event of type [T] is dispatched (see
 * [via.statemachine.annotations.AutoEventAnalytics]). Subclasses give the name and parameters
 * from the state the event arrived in and the event itself.
 */
abstract class EventAnalyticsLog<T : Event<*>> : AbstractAnalyticsLog() {

    private var logName: String? = null

    /** The name given by [getName] at [fill]; empty before. */
    override val name: String
        get() = logName ?: ""

    abstract fun getName(previousState: State<*>, event: T): String?

    abstract fun addAnalyticsParams(previousState: State<*>, event: T)

    /** Whether this event, in this state, is reported at all. */
    open fun isLogAllowed(previousState: State<*>, event: T): Boolean = true

    /**
     * Takes the name and adds the parameters for this event, then those gathered for this log in
     * [AnalyticsContext], when it is allowed; returns whether it is.
     */
    fun fill(previousState: State<*>, event: T): Boolean {
        // A refused log is left unnamed and without parameters.
        if (!isLogAllowed(previousState, event)) return false
        logName = getName(previousState, event)
        addAnalyticsParams(previousState, event)
        // Context parameters come last, so on a shared key they replace what addAnalyticsParams
        // set.
        parameters.putAll(AnalyticsContext.getInstance().getParametersForLog(javaClass))
        return true
    }
}
