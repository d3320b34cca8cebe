/*
 * State-entry log filled in one pass: subclass name, subclass parameters, then the shared
 * context's parameters for the concrete log class; with no permission check, every fill is
 * reported.
 */
package via.statemachine.analytics

import via.statemachine.State

/**
 * An analytics log reported when the machine enters a state of type [S] (see
 * [via.statemachine.annotations.AutoStateAnalytics]). Subclasses give the name and parameters
 * from the new state and the one it replaced.
 */
abstract class StateAnalyticsLog<S : State<*>> : AbstractAnalyticsLog() {

    private var logName: String? = null

    /** The name given by [getName] at [fill]; empty before. */
    override val name: String
        get() = logName ?: ""

    abstract fun getName(newState: S, previousState: State<*>): String?

    abstract fun addAnalyticsParams(newState: S, previousState: State<*>)

    /**
     * Takes the name and adds the parameters for entering [newState] from [previousState], then
     * those gathered for this log in [AnalyticsContext].
     */
    fun fill(newState: S, previousState: State<*>) {
        // A null from getName leaves the name reading empty.
        logName = getName(newState, previousState)
        addAnalyticsParams(newState, previousState)
        // Context values overwrite subclass values on the same key.
        parameters.putAll(AnalyticsContext.getInstance().getParametersForLog(javaClass))
    }
}
