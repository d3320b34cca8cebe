/*
 * Checks the analytics logs of the two unsupported-app-version popup buttons by calling fill
 * directly, with no state machine, and then reading back their name, type and parameters.
 */
package via.rider.statemachine.analytics

import org.junit.Assert.assertEquals
import org.junit.Test
import via.rider.statemachine.analytics.events.UnsupportedAppVersionErrorCancelBtnAnalytics
import via.rider.statemachine.analytics.events.UnsupportedAppVersionErrorUpdateBtnAnalytics
import via.rider.statemachine.events.proposal.error.actions.UnsupportedAppVersionErrorCancelBtnEvent
import via.rider.statemachine.events.proposal.error.actions.UnsupportedAppVersionErrorUpdateBtnEvent
import via.statemachine.State

class UnsupportedAppVersionAnalyticsTest {

    /**
     * Any state will do, since none of the assertions depend on the state passed to fill.
     */
    class AnyState : State<Any?>()

    /** Both popup buttons log one event name; only the action parameter tells them apart. */
    @Test
    fun buttonsShareTheNameAndDifferByAction() {
        val cancel = UnsupportedAppVersionErrorCancelBtnAnalytics()
        val update = UnsupportedAppVersionErrorUpdateBtnAnalytics()
        cancel.fill(AnyState(), UnsupportedAppVersionErrorCancelBtnEvent())
        update.fill(AnyState(), UnsupportedAppVersionErrorUpdateBtnEvent())

        assertEquals("ObsoleteVersionPopup", cancel.name)
        assertEquals(cancel.name, update.name)
        assertEquals("Navigation", cancel.getType())
        assertEquals(mapOf("action" to "cancel"), cancel.parameters)
        /**
         * The comparison is exact, so the update button's action must read Store link with that
         * spacing and case.
         */
        assertEquals(mapOf("action" to "Store link"), update.parameters)
    }
}
