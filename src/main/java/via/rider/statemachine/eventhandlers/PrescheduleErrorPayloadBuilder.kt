/*
 * Two overloads build payloads for the preschedule error states. One clears the dialog on a
 * preschedule state's payload. The other turns whatever payload the current state holds into a
 * PrescheduleStatePayload that carries the event's exception and an error dialog. When the state
 * already holds a PrescheduleStatePayload, both overloads reuse and change that object; when it
 * holds nothing suitable, they build a fresh one around a new CorePayload.
 */
package via.rider.statemachine.eventhandlers

import via.rider.statemachine.payload.CorePayload
import via.rider.statemachine.payload.PrescheduleStatePayload
import via.rider.statemachine.payload.ProposalStatePayload
import via.rider.statemachine.states.proposal.preschedule.PrescheduleState
import via.smvvm.payload.AlertDialogPayload
import via.statemachine.Event
import via.statemachine.State

/**
 * Builds the payloads of the preschedule error states from the current state, as
 * ProposalErrorEventHandler2's payloadBuilder does for the on-demand flow.
 */
object PrescheduleErrorPayloadBuilder {

    /** The preschedule state's own payload, with any dialog of the previous state cleared. */
    fun buildPayload(state: PrescheduleState<*>): PrescheduleStatePayload {
        val payload = state.payload ?: PrescheduleStatePayload(ProposalStatePayload(CorePayload()))
        // When state.payload is non-null, this is that same object, so the state's own dialog is
        // cleared too.
        payload.corePayload.alertDialogPayload = null
        return payload
    }

    /**
     * The current state's payload as a preschedule payload, holding the event's error and a
     * non-cancelable dialog that shows the error's message.
     */
    fun buildPayload(state: State<*>, event: Event<*>): PrescheduleStatePayload {
        val statePayload = state.payload
        // A PrescheduleStatePayload is matched first and reused as is. A ProposalStatePayload is
        // wrapped. A null or any other payload gives a fresh one.
        val payload = when (statePayload) {
            is PrescheduleStatePayload -> statePayload
            is ProposalStatePayload -> PrescheduleStatePayload(statePayload)
            else -> PrescheduleStatePayload(ProposalStatePayload(CorePayload()))
        }
        // A null or non-Exception event payload gives a null error. The API error is then set to
        // null, and the dialog has no message.
        val error = event.payload as? Exception
        payload.setApiError(error)
        payload.corePayload.alertDialogPayload = AlertDialogPayload.Builder().apply {
            setMessage(error?.message)
            setCancelable(false)
        }.build()
        return payload
    }
}
