/*
 * Checks what a StateMachine sends to its IAnalyticsTracker on a transition. For a dispatched
 * event the registered event log goes first, then the registered log of any state entered.
 * Parameters come from each log's addAnalyticsParams plus extras queued for that log class in the
 * AnalyticsContext singleton. isLogAllowed can refuse an event log. Because AnalyticsContext
 * outlives each test, the extras queued for BusyImpression are cleared after every test.
 */
package via.statemachine.analytics

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import via.statemachine.Event
import via.statemachine.EventHandler
import via.statemachine.State
import via.statemachine.StateEventPair
import via.statemachine.StateMachine
import via.statemachine.annotations.AutoEventAnalytics
import via.statemachine.annotations.AutoEventHandler
import via.statemachine.annotations.AutoStateAnalytics
import via.statemachine.interfaces.IAnalyticsTracker

class AnalyticsReporterTest {

    class IdleS : State<String>()
    class BusyS : State<String>()
    class GoEvent : Event<Any>()

    @AutoEventHandler(events = [GoEvent::class])
    class GoHandler(stateMachine: StateMachine) : EventHandler(stateMachine) {
        override val handledStateEventPairs = listOf(StateEventPair(IdleS::class.java, GoEvent::class.java))
        fun onGo(state: State<*>, event: GoEvent): State<*> = buildState(BusyS::class.java, "busy")
    }

    @AutoEventAnalytics(GoEvent::class)
    class GoClickAnalytics : EventAnalyticsLog<GoEvent>() {
        override fun getName(previousState: State<*>, event: GoEvent) = "go_click"
        override fun addAnalyticsParams(previousState: State<*>, event: GoEvent) {
            addParameter("from", previousState.javaClass.simpleName)
        }
        /**
         * The event log is sent only when the event arrives in IdleS.
         */
        override fun isLogAllowed(previousState: State<*>, event: GoEvent) = previousState is IdleS
    }

    @AutoStateAnalytics(states = BusyS::class)
    class BusyImpression : StateAnalyticsLog<BusyS>() {
        override fun getName(newState: BusyS, previousState: State<*>) = "busy_impression"
        override fun addAnalyticsParams(newState: BusyS, previousState: State<*>) {
            // newState.payload is the "busy" string that onGo passes to buildState.
            addParameter("payload", newState.payload)
        }
    }

    @After
    fun clearContext() = AnalyticsContext.getInstance().clearAllForAnalyticsLog(BusyImpression::class.java)

    /**
     * A null list builds a machine with no tracker at all, to show dispatch still works without
     * one.
     */
    private fun machine(sent: MutableList<AbstractAnalyticsLog>?): StateMachine =
        StateMachine(State.builder(IdleS::class.java)).apply {
            GoHandler(this)
            registerAnalyticsLog(GoClickAnalytics::class.java)
            registerAnalyticsLog(BusyImpression::class.java)
            if (sent != null) setAnalyticsTracker(object : IAnalyticsTracker {
                override fun trackAnalyticsLog(analyticsLog: AbstractAnalyticsLog) {
                    sent += analyticsLog
                }
            })
        }

    @Test
    fun eventAndStateLogsGoToTheTrackerWithGatheredParameters() {
        val sent = mutableListOf<AbstractAnalyticsLog>()
        val machine = machine(sent)
        // Extras are queued by log class, so they join BusyImpression's parameters and not
        // GoClickAnalytics's.
        AnalyticsContext.getInstance().addParametersToLog(BusyImpression::class.java, mapOf("timetable_usage" to "manual"))

        machine.dispatch(Event.Builder(GoEvent::class.java))

        // The event log comes before the state log.
        assertEquals(listOf("go_click", "busy_impression"), sent.map { it.name })
        // previousState here is the state the event arrived in, so from names IdleS.
        assertEquals(mapOf("from" to "IdleS"), sent[0].parameters)
        assertEquals(mapOf("payload" to "busy", "timetable_usage" to "manual"), sent[1].parameters)

        // In BusyS the event log refuses itself and no state is entered.
        machine.dispatch(Event.Builder(GoEvent::class.java))
        // Still 2: GoHandler takes GoEvent only in IdleS, so no state log is added, and the event
        // log is refused too.
        assertEquals(2, sent.size)
    }

    @Test
    fun clearedContextAndMissingTrackerSendNothingExtra() {
        AnalyticsContext.getInstance().addParametersToLog(BusyImpression::class.java, mapOf("timetable_usage" to "manual"))
        // Clearing right after adding leaves nothing, so the state log carries only its own
        // payload parameter.
        AnalyticsContext.getInstance().clearAllForAnalyticsLog(BusyImpression::class.java)
        val sent = mutableListOf<AbstractAnalyticsLog>()
        machine(sent).dispatch(Event.Builder(GoEvent::class.java))
        // Index 1 is the state log, sent after the event log at index 0.
        assertEquals(mapOf("payload" to "busy"), sent[1].parameters)

        val silent = machine(null)
        silent.dispatch(Event.Builder(GoEvent::class.java))
        // With no tracker the logs go nowhere, but the transition to BusyS still happens.
        assertTrue(silent.state is BusyS)
    }
}
