/*
 * Builds the analytics record for a click on the confirm-proposal button. Before anything is
 * logged, isLogAllowed reads the previous state's proposal response and drops the click when an
 * expense code is asked for. For a click that is logged, the event's proposal type chooses one of
 * two shapes. Public transport and multi-provider proposals give a
 * public_transport_show_route_click carrying only the category label. Every other type gives a
 * BookRide whose parameters come from ProposalAnalyticsHelper, which getOrigin, getCorePayloadMap
 * and getProposalParams also delegate to.
 */
package via.rider.statemachine.analytics.events.proposal

import com.mparticle.MParticle

import via.rider.frontend.entity.ride.ProposalContainer
import via.rider.statemachine.events.proposal.ClickConfirmProposalButtonEvent
import via.rider.statemachine.payload.CorePayload
import via.rider.statemachine.payload.PrescheduleStatePayload
import via.rider.statemachine.payload.ProposalStatePayload
import via.rider.frontend.entity.ride.ExpenseCodeType
import via.rider.statemachine.analytics.ProposalAnalytics
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog
import via.statemachine.annotations.AutoEventAnalytics
import via.statemachine.utils.ObjectUtils

@AutoEventAnalytics(events = [ClickConfirmProposalButtonEvent::class])
class ConfirmProposalButtonAnalytics : EventAnalyticsLog<ClickConfirmProposalButtonEvent>(),
    ProposalAnalytics {
    override fun getOrigin(): String {
        return ProposalAnalytics.ProposalAnalyticsHelper.getAnalyticsEventName(this)
    }

    override fun isLogAllowed(
        previousState: State<*>,
        event: ClickConfirmProposalButtonEvent
    ): Boolean {
        // A MANDATORY or OPTIONAL expense code suppresses this click; ExpenseCodeDoneAnalytics
        // emits the same BookRide name when the expense-code Done button is pressed.
        return !isExpenseCodeRequired(previousState)
    }

    private fun isExpenseCodeRequired(proposalState: State<*>): Boolean {
        // Preschedule payloads never require an expense code, and a payload that is neither
        // preschedule nor proposal also yields false.
        if (proposalState.statePayload is PrescheduleStatePayload) {
            return false
        }

        if (proposalState.statePayload is ProposalStatePayload) {
            val expenseCodeType =
                (proposalState.statePayload as ProposalStatePayload).proposalResponse.expenseCodeType

            return ExpenseCodeType.MANDATORY == expenseCodeType
                    || ExpenseCodeType.OPTIONAL == expenseCodeType
        }
        return false
    }

    private fun isPublicTransportOrMultiProvider(event: ClickConfirmProposalButtonEvent): Boolean {
        // If no type is resolved the value is null, which matches neither string, so the click is
        // treated as a BookRide.
        val proposalType = ObjectUtils.resolveOrNull {
            event.payload.proposal.proposalType
        }

        return "multi_leg_public_transportation" == proposalType || "multi_providers" == proposalType
    }

    override fun addAnalyticsParams(
        previousState: State<*>,
        event: ClickConfirmProposalButtonEvent
    ) {
        val payload = event.payload
        if (isPublicTransportOrMultiProvider(event)) {
            addParameter("title_text", payload.rideCategoryLabel)
        } else {
            // These params are built from the event's own payload, not from the container selected
            // in the state.
            getProposalParams(previousState, payload).forEach { (key: String, value: String) ->
                addParameter(key, value)
            }
        }
    }

    override fun getName(
        previousState: State<*>,
        event: ClickConfirmProposalButtonEvent
    ): String {
        return if (isPublicTransportOrMultiProvider(event)) {
            "public_transport_show_route_click"
        } else {
            "BookRide"
        }
    }

    override fun getType(): String {
        // The type is Transaction only when the name property equals BookRide; any other value
        // gives Other.
        return if (name == "BookRide") {
            MParticle.EventType.Transaction.toString()
        } else {
            MParticle.EventType.Other.toString()
        }
    }

    override fun getCorePayloadMap(payload: CorePayload): Map<String, String> {
        return ProposalAnalytics.ProposalAnalyticsHelper.getCorePayloadParams(this, payload)
    }

    override fun getProposalParams(
        proposalState: State<*>,
        proposalContainer: ProposalContainer?
    ): Map<String, String> {
        return ProposalAnalytics.ProposalAnalyticsHelper.buildProposalParams(this, proposalState,
            proposalContainer)
    }
}
