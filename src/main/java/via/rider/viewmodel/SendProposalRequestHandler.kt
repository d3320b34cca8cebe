/*
 * Runs with the rider's WhoAmI and decides how proposals are requested for a
 * RequestingProposalState. When the payload gives an origin, the city for it is fetched first;
 * proposals are requested after a successful fetch or after any error that is not an AuthError. An
 * AuthError is sent to the state machine as an event instead, and no proposals are requested.
 */
package via.rider.viewmodel

import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.location.LatLng
import via.rider.frontend.error.AuthError
import via.rider.infra.utils.ObjectUtils
import via.rider.statemachine.events.AuthErrorEvent
import via.rider.statemachine.states.proposal.preschedule.RequestingProposalState

internal class SendProposalRequestHandler(
    private val requestingProposalState: RequestingProposalState<*>,
    private val viewModel: ProposalViewModel
) : Function1<WhoAmI, Unit> {

    private fun resolveOriginLatLng(state: RequestingProposalState<*>): LatLng? {
        return state.payload.originLatLng
    }

    override operator fun invoke(whoAmI: WhoAmI) {
        // A null from resolveOrNull counts as no origin and takes the direct branch below.
        val originLatLng = ObjectUtils.resolveOrNull { resolveOriginLatLng(requestingProposalState) }
        if (originLatLng == null) {
            // Without a known origin, the proposals are requested right away
            viewModel.requestProposals(whoAmI, requestingProposalState)
        } else {
            viewModel.fetchCity(
                originLatLng,
                { _ -> viewModel.requestProposals(whoAmI, requestingProposalState) },
                { error ->
                    if (error is AuthError) {
                        // This ends the flow: the error becomes the payload of AuthErrorEvent, and
                        // requestProposals is not called.
                        viewModel.sendEventWithPayload(AuthErrorEvent::class.java, error)
                    } else {
                        viewModel.requestProposals(whoAmI, requestingProposalState)
                    }
                },
                false
            )
        }
    }
}
