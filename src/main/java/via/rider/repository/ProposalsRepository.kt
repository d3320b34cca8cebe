package via.rider.repository

import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.entity.ride.ProposalContainer
import via.rider.frontend.request.AcceptProposalRequest
import via.rider.frontend.request.BookPrescheduledRideRequest
import via.rider.frontend.request.ValidatePrescheduledRideRequest
import via.rider.frontend.request.body.PrescheduledRideRequestBody
import via.rider.frontend.request.PriceBreakdownRequest
import via.rider.frontend.request.ProposalRequest
import via.rider.frontend.request.SendAppEventInfo
import via.rider.frontend.request.SendAppEventRequest
import via.rider.frontend.response.AcceptProposalResponse
import via.rider.frontend.response.PrescheduledRecurringRideResponse
import via.rider.frontend.response.PriceBreakdownResponse
import via.rider.frontend.response.ProposalResponse
import via.rider.frontend.response.SendAppEventResponse
import via.rider.frontend.response.ValidatePrescheduledRideResponse
import via.rider.infra.frontend.BaseRequest
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.frontend.entity.rider.PlusOneType
import via.rider.statemachine.states.proposal.ProposalState
import via.rider.statemachine.states.proposal.preschedule.RequestingAcceptPrescheduleProposalState
import via.rider.statemachine.states.proposal.preschedule.RequestingProposalState
import via.rider.statemachine.states.proposal.preschedule.RequestingValidatePrescheduledRideState
import java.util.concurrent.ConcurrentHashMap

/**
 * The requests of the proposal flow. Each request in flight is kept in [sSentRequests] under its
 * kind (a newer one replaces the older) and removed when answered, so leaving the flow can cancel
 * whatever is still out ([cancelAllProposalRelatedRequests]).
 */
class ProposalsRepository {

    companion object {
        @JvmField
        val sSentRequests: MutableMap<Class<*>, BaseRequest<*, *>> = ConcurrentHashMap()

        /** The app event sent when the rider accepts a proposal's terms and conditions. */
        const val ACCEPT_TERMS_AND_CONDITIONS_EVENT = "accept_terms_and_conditions"
    }

    /** Cancels every proposal-flow request still waiting for its answer; none of them calls back. */
    fun cancelAllProposalRelatedRequests() {
        for (request in sSentRequests.values) {
            request.cancel()
        }
        sSentRequests.clear()
    }

    /** Asks for the proposals from the state's origin to its destination for its passengers. */
    fun requestProposals(
        whoAmI: WhoAmI?,
        clientInfo: ClientInfo?,
        cityId: Long?,
        requestingProposalState: RequestingProposalState<*>,
        listener: ResponseListener<ProposalResponse>,
        errorListener: ErrorListener
    ) = requestProposals(whoAmI, clientInfo, cityId, requestingProposalState, null, null, listener, errorListener)

    /** As above, sending the chosen passenger and item types and the rider's A/B test values. */
    fun requestProposals(
        whoAmI: WhoAmI?,
        clientInfo: ClientInfo?,
        cityId: Long?,
        requestingProposalState: RequestingProposalState<*>,
        plusOneTypes: List<PlusOneType>?,
        abTestValues: Map<String, String>?,
        listener: ResponseListener<ProposalResponse>,
        errorListener: ErrorListener
    ) {
        val payload = requestingProposalState.payload
        ProposalRequest(
            whoAmI, cityId, clientInfo, payload?.originLatLng, payload?.destinationLatLng,
            payload?.passengersCount ?: 1,
            { response ->
                sSentRequests.remove(ProposalRequest::class.java)
                listener.onResponse(response)
            },
            { error ->
                sSentRequests.remove(ProposalRequest::class.java)
                errorListener.onErrorResponse(error)
            },
            plusOneTypes, abTestValues
        ).also { request ->
            request.send()
            sSentRequests[ProposalRequest::class.java] = request
        }
    }

    /** Books the proposal the rider picked in [proposalState]. */
    fun executeAcceptProposal(
        whoAmI: WhoAmI?,
        clientInfo: ClientInfo?,
        cityId: Long?,
        proposalState: ProposalState<*>,
        listener: ResponseListener<AcceptProposalResponse>,
        errorListener: ErrorListener
    ) {
        val proposalId = proposalState.payload?.selectedProposalContainer?.proposal?.proposalId
        AcceptProposalRequest(
            whoAmI, clientInfo, cityId, proposalId,
            { response ->
                sSentRequests.remove(AcceptProposalRequest::class.java)
                listener.onResponse(response)
            },
            { error ->
                sSentRequests.remove(AcceptProposalRequest::class.java)
                errorListener.onErrorResponse(error)
            }
        ).also { request ->
            request.send()
            sSentRequests[AcceptProposalRequest::class.java] = request
        }
    }

    /** Tells the server the rider accepted the terms shown with the picked proposal. */
    fun executeAcceptTermsAndConditionsAppEvent(
        whoAmI: WhoAmI?,
        clientInfo: ClientInfo?,
        cityId: Long?,
        proposalState: ProposalState<*>,
        listener: ResponseListener<SendAppEventResponse>,
        errorListener: ErrorListener
    ) {
        val container = proposalState.payload?.selectedProposalContainer
        val eventInfo = SendAppEventInfo()
            .put("proposal_id", container?.proposal?.proposalId)
            .put("announcement_title", container?.announcement?.title)
        SendAppEventRequest(
            whoAmI, cityId, clientInfo, ACCEPT_TERMS_AND_CONDITIONS_EVENT, eventInfo,
            { response ->
                sSentRequests.remove(SendAppEventRequest::class.java)
                listener.onResponse(response)
            },
            { error ->
                sSentRequests.remove(SendAppEventRequest::class.java)
                errorListener.onErrorResponse(error)
            }
        ).also { request ->
            request.send()
            sSentRequests[SendAppEventRequest::class.java] = request
        }
    }

    /** Asks how the price of [proposalContainer]'s proposal is made up. */
    fun requestPricingBreakdown(
        whoAmI: WhoAmI?,
        clientInfo: ClientInfo?,
        cityId: Long?,
        proposalContainer: ProposalContainer?,
        listener: ResponseListener<PriceBreakdownResponse>,
        errorListener: ErrorListener
    ) {
        PriceBreakdownRequest(
            whoAmI, clientInfo, cityId, proposalContainer?.proposal?.proposalId,
            { response ->
                sSentRequests.remove(PriceBreakdownRequest::class.java)
                listener.onResponse(response)
            },
            { error ->
                sSentRequests.remove(PriceBreakdownRequest::class.java)
                errorListener.onErrorResponse(error)
            }
        ).also { request ->
            request.send()
            sSentRequests[PriceBreakdownRequest::class.java] = request
        }
    }

    /** Asks for the proposals of the ride booked ahead at the schedule chosen in this flow. */
    fun requestPrescheduleProposal(
        whoAmI: WhoAmI?,
        clientInfo: ClientInfo?,
        cityId: Long?,
        plusOneTypes: List<PlusOneType>?,
        travelReason: String?,
        state: RequestingValidatePrescheduledRideState,
        listener: ResponseListener<ValidatePrescheduledRideResponse>,
        errorListener: ErrorListener
    ) {
        val payload = state.payload
        val schedule = RideScheduleRepository.getInstance().rideSchedule
        ValidatePrescheduledRideRequest(
            PrescheduledRideRequestBody(
                whoAmI, cityId, clientInfo, payload?.originLatLng, payload?.destinationLatLng,
                payload?.passengersCount ?: 1, schedule?.startTime?.let { it.time / 1000 },
                schedule?.recurringEndDate?.let { it.time / 1000 }, plusOneTypes, travelReason
            ),
            { response ->
                sSentRequests.remove(ValidatePrescheduledRideRequest::class.java)
                listener.onResponse(response)
            },
            { error ->
                sSentRequests.remove(ValidatePrescheduledRideRequest::class.java)
                errorListener.onErrorResponse(error)
            }
        ).also { request ->
            request.send()
            sSentRequests[ValidatePrescheduledRideRequest::class.java] = request
        }
    }

    /** Books the picked proposal of the ride (or series) booked ahead at the chosen schedule. */
    fun bookPreScheduledRecurringSeriesRide(
        whoAmI: WhoAmI?,
        clientInfo: ClientInfo?,
        cityId: Long?,
        state: RequestingAcceptPrescheduleProposalState,
        listener: ResponseListener<PrescheduledRecurringRideResponse>,
        errorListener: ErrorListener
    ) {
        val payload = state.payload
        val schedule = RideScheduleRepository.getInstance().rideSchedule
        BookPrescheduledRideRequest(
            PrescheduledRideRequestBody(
                whoAmI, cityId, clientInfo, payload?.originLatLng, payload?.destinationLatLng,
                payload?.passengersCount ?: 1, schedule?.startTime?.let { it.time / 1000 },
                schedule?.recurringEndDate?.let { it.time / 1000 },
                proposalId = payload?.selectedProposalContainer?.proposal?.proposalId
            ),
            { response ->
                sSentRequests.remove(BookPrescheduledRideRequest::class.java)
                listener.onResponse(response)
            },
            { error ->
                sSentRequests.remove(BookPrescheduledRideRequest::class.java)
                errorListener.onErrorResponse(error)
            }
        ).also { request ->
            request.send()
            sSentRequests[BookPrescheduledRideRequest::class.java] = request
        }
    }
}
