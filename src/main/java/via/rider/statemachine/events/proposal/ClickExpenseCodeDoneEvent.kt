/*
 * Reports ExpenseCodeEntryPayload as the payload class of the expense code done click, whose
 * generic payload type is non-nullable.
 */
package via.rider.statemachine.events.proposal

import via.rider.statemachine.payload.ExpenseCodeEntryPayload
import via.statemachine.Event

/** Proposal flow event: Click expense code done. */
class ClickExpenseCodeDoneEvent : Event<ExpenseCodeEntryPayload>() {
    override fun getPayloadClassType(): Class<*> = ExpenseCodeEntryPayload::class.java
}
