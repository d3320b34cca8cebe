/*
 * Indexes log classes by the event or state types their annotations name. For each dispatched
 * event or state change, it builds a new instance of each matching log by reflection, fills it and
 * passes it to the tracker.
 */
package via.statemachine.analytics

import via.statemachine.Event
import via.statemachine.State
import via.statemachine.annotations.AutoEventAnalytics
import via.statemachine.annotations.AutoStateAnalytics
import via.statemachine.interfaces.IAnalyticsTracker

/**
 * Reports the registered analytics logs of a state machine: a fresh [EventAnalyticsLog] for each
 * dispatched event its [AutoEventAnalytics] names, a fresh [StateAnalyticsLog] for each move into
 * a state its [AutoStateAnalytics] names. Nothing is reported until a tracker is set.
 */
class AnalyticsReporter {

    var tracker: IAnalyticsTracker? = null

    /**
     * Keyed by exact event class, so an event whose class is a subclass of an annotated type finds
     * no logs.
     */
    private val eventLogs = HashMap<Class<*>, MutableList<Class<out AbstractAnalyticsLog>>>()
    /**
     * Matched with isInstance, so a log naming a supertype also reports entries into its
     * subclasses.
     */
    private val stateLogs = ArrayList<Pair<Class<*>, Class<out AbstractAnalyticsLog>>>()

    /** Reads the log's annotations; a log without either is never reported. */
    fun register(logClass: Class<out AbstractAnalyticsLog>) {
        logClass.getAnnotation(AutoEventAnalytics::class.java)?.events?.forEach { eventType ->
            val logs = eventLogs.getOrPut(eventType.java) { ArrayList() }
            // Registering a log twice adds it once, so one event doesn't report it twice.
            if (!logs.contains(logClass)) logs.add(logClass)
        }
        logClass.getAnnotation(AutoStateAnalytics::class.java)?.let { annotation ->
            val entry = annotation.states.java to logClass
            if (!stateLogs.contains(entry)) stateLogs.add(entry)
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun onEvent(state: State<*>, event: Event<*>) {
        val tracker = tracker ?: return
        eventLogs[event.javaClass]?.forEach { logClass ->
            val log = logClass.getDeclaredConstructor().newInstance() as EventAnalyticsLog<Event<*>>
            if (log.fill(state, event)) tracker.trackAnalyticsLog(log)
        }
    }

    /** A payload update of the same state is no entry into it and reports nothing. */
    @Suppress("UNCHECKED_CAST")
    fun onStateChanged(newState: State<*>, previousState: State<*>?) {
        val tracker = tracker ?: return
        // With no previous state, as for the first state, nothing is reported.
        if (previousState == null || newState.javaClass == previousState.javaClass) return
        stateLogs.filter { (stateType, _) -> stateType.isInstance(newState) }.forEach { (_, logClass) ->
            val log = logClass.getDeclaredConstructor().newInstance() as StateAnalyticsLog<State<*>>
            log.fill(newState, previousState)
            tracker.trackAnalyticsLog(log)
        }
    }
}
