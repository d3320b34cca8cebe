/*
 * Builds and sends the server requests of booking a ride: proposals, pricing breakdown, terms
 * acceptance, and validating and booking rides set ahead. Each method reads what it needs from the
 * proposal state's payload and wraps the caller's listeners. The wrapper drops a tracked request
 * from the shared map before the caller hears back. Each method then sends its request and records
 * it under the request's class. The map lives in the companion, so every instance shares it and
 * one cancel clears it for all. Rides set ahead take their times from RideScheduleRepository at
 * call time.
 */
package via.rider.repository

import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.entity.ride.ProposalContainer
import via.rider.frontend.entity.rider.PlusOneType
import via.rider.frontend.request.AcceptProposalRequest
import via.rider.frontend.request.BookPrescheduledRideRequest
import via.rider.frontend.request.PriceBreakdownRequest
import via.rider.frontend.request.ProposalRequest
import via.rider.frontend.request.SendAppEventInfo
import via.rider.frontend.request.SendAppEventRequest
import via.rider.frontend.request.ValidatePrescheduledRideRequest
import via.rider.frontend.request.body.PrescheduledRideRequestBody
import via.rider.frontend.response.AcceptProposalResponse
import via.rider.frontend.response.PrescheduledRecurringRideResponse
import via.rider.frontend.response.PriceBreakdownResponse
import via.rider.frontend.response.ProposalResponse
import via.rider.frontend.response.SendAppEventResponse
import via.rider.frontend.response.ValidatePrescheduledRideResponse
import via.rider.infra.frontend.BaseRequest
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.statemachine.payload.ProposalStatePayload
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
        private const val ACCEPT_TERMS_AND_CONDITIONS_EVENT = "accept_terms_and_conditions"

        /**
         * Keyed by request class, so at most one request of each kind is tracked. A concurrent map
         * lets callbacks remove entries while the cancel loop iterates, without a
         * ConcurrentModificationException.
         */
        @JvmField
        val sSentRequests: MutableMap<Class<*>, BaseRequest<*, *>> = ConcurrentHashMap()
    }

    /** Cancels every proposal-flow request still waiting for its answer; none of them calls back. */
    fun cancelAllProposalRelatedRequests() {
        for (request in sSentRequests.values) {
            request.cancel()
        }
        // Cleared after the loop, so none of the cancelled requests stays tracked.
        sSentRequests.clear()
    }

    /** Asks for the proposals from the state's origin to its destination for its passengers. */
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
        // A missing payload sends a null origin and destination and one passenger.
        val payload = requestingProposalState.payload
        ProposalRequest(
            whoAmI, cityId, clientInfo, payload?.originLatLng, payload?.destinationLatLng,
            payload?.passengersCount ?: 1,
            { response ->
                sSentRequests.remove(ProposalRequest::class.java)
                // The entry leaves the map before the listener runs, so a listener that sends a
                // new proposals request keeps that new one tracked.
                listener.onResponse(response)
            },
            { error ->
                sSentRequests.remove(ProposalRequest::class.java)
                errorListener.onErrorResponse(error)
            },
            plusOneTypes, abTestValues
        ).also { request ->
            request.send()
            // Sent first, then recorded. put returns the request this one displaced, which is
            // cancelled, so only the newest proposals request can answer.
            sSentRequests.put(ProposalRequest::class.java, request)?.cancel()
        }
    }

    /** Books the proposal the rider picked in the state's payload. */
    fun executeAcceptProposal(
        whoAmI: WhoAmI?,
        clientInfo: ClientInfo?,
        cityId: Long?,
        currentState: ProposalState<*>,
        listener: ResponseListener<AcceptProposalResponse>,
        errorListener: ErrorListener
    ) {
        // Null when no proposal is picked; the request is still sent with it.
        val proposalId = currentState.payload?.selectedProposalContainer?.proposal?.proposalId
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
            // A plain set: an earlier accept request is dropped from the map without being
            // cancelled, so it can still answer and the cancel loop no longer reaches it.
            sSentRequests[AcceptProposalRequest::class.java] = request
        }
    }

    /** Tells the server that the rider accepted the terms shown for the picked proposal. */
    fun executeAcceptTermsAndConditionsAppEvent(
        whoAmI: WhoAmI?,
        clientInfo: ClientInfo?,
        cityId: Long?,
        currentState: ProposalState<*>,
        listener: ResponseListener<SendAppEventResponse>,
        errorListener: ErrorListener
    ) {
        val proposalId = currentState.payload?.selectedProposalContainer?.proposal?.proposalId
        // Never recorded in the map, so leaving the flow does not cancel this event request. The
        // proposal id travels in the event info under proposal_id.
        SendAppEventRequest(
            whoAmI, cityId, clientInfo, ACCEPT_TERMS_AND_CONDITIONS_EVENT,
            SendAppEventInfo().put("proposal_id", proposalId),
            { response -> listener.onResponse(response) },
            { error -> errorListener.onErrorResponse(error) }
        ).send()
    }

    /** Asks how the price of the picked proposal is made up. */
    fun requestPricingBreakdown(
        whoAmI: WhoAmI?,
        clientInfo: ClientInfo?,
        cityId: Long?,
        proposalContainer: ProposalContainer?,
        listener: ResponseListener<PriceBreakdownResponse>,
        errorListener: ErrorListener
    ) {
        // A null container sends a null proposal id.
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
            // Replaced like the accept request, without cancelling an earlier breakdown request.
            sSentRequests[PriceBreakdownRequest::class.java] = request
        }
    }

    /** Asks for the proposals of a ride booked ahead at the schedule the rider chose. */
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
        // The validation body carries the passenger types and the travel reason but no proposal
        // id.
        ValidatePrescheduledRideRequest(
            prescheduledRideBody(whoAmI, clientInfo, cityId, state.payload, plusOneTypes, travelReason, null),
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
            // An earlier validation still out is cancelled, as with proposals.
            sSentRequests.put(ValidatePrescheduledRideRequest::class.java, request)?.cancel()
        }
    }

    /** Books the validated proposal of a ride (or recurring series) booked ahead. */
    fun bookPreScheduledRecurringSeriesRide(
        whoAmI: WhoAmI?,
        clientInfo: ClientInfo?,
        cityId: Long?,
        state: RequestingAcceptPrescheduleProposalState,
        listener: ResponseListener<PrescheduledRecurringRideResponse>,
        errorListener: ErrorListener
    ) {
        // A null payload gives null points, one passenger and a null proposal id.
        val payload = state.payload
        // The booking body carries the picked proposal id but no passenger types or travel reason.
        BookPrescheduledRideRequest(
            prescheduledRideBody(
                whoAmI, clientInfo, cityId, payload, null, null,
                payload?.selectedProposalContainer?.proposal?.proposalId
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

    /** The ride of the payload at the schedule kept in [RideScheduleRepository] (times in epoch seconds). */
    private fun prescheduledRideBody(
        whoAmI: WhoAmI?,
        clientInfo: ClientInfo?,
        cityId: Long?,
        payload: ProposalStatePayload?,
        plusOneTypes: List<PlusOneType>?,
        travelReason: String?,
        proposalId: Long?
    ): PrescheduledRideRequestBody {
        // Read at call time from the shared schedule repository, so the schedule has to be stored
        // before validating or booking. A null schedule sends null times.
        val schedule = RideScheduleRepository.getInstance().rideSchedule
        // div(1000) turns milliseconds into whole seconds and truncates, so 90,500 becomes 90.
        // Passengers default to one, as in requestProposals.
        return PrescheduledRideRequestBody(
            whoAmI, cityId, clientInfo, payload?.originLatLng, payload?.destinationLatLng,
            payload?.passengersCount ?: 1,
            schedule?.startTime?.time?.div(1000),
            schedule?.recurringEndDate?.time?.div(1000),
            plusOneTypes, travelReason, proposalId
        )
    }
}
