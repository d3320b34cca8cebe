/*
 * Sends the two preschedule requests and records each one in ProposalsRepository.sSentRequests
 * under a class key while it is pending. Each callback removes that entry before passing the
 * result on, so the map holds at most one request per key.
 */
package via.rider.repository

import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.entity.location.LatLng
import via.rider.frontend.request.PrescheduledTimeslotsMethodsRequest
import via.rider.frontend.request.PrescheduledTimeslotsMethodsRequestKey
import via.rider.frontend.request.PrescheduledTimeslotsRequest
import via.rider.frontend.response.PrescheduledTimeslotsMethodsResponse
import via.rider.frontend.response.PrescheduledTimeslotsResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

class PrescheduleRepository {

    /**
     * Stores the request under PrescheduledTimeslotsRequest's class. A new call replaces any
     * earlier entry under that key, whether or not that request has finished.
     */
    fun requestTimeslots(
        whoAmI: WhoAmI?,
        sessionId: Long?,
        clientDetails: ClientInfo?,
        originLatLng: LatLng?,
        destinationLatLng: LatLng?,
        extra: String?,
        listener: ResponseListener<PrescheduledTimeslotsResponse>,
        errorListener: ErrorListener
    ) {
        PrescheduledTimeslotsRequest(
            whoAmI,
            sessionId,
            clientDetails,
            originLatLng,
            destinationLatLng,
            extra,
            { response ->
                ProposalsRepository.sSentRequests.remove(PrescheduledTimeslotsRequest::class.java)
                listener.onResponse(response)
            },
            { error ->
                ProposalsRepository.sSentRequests.remove(PrescheduledTimeslotsRequest::class.java)
                errorListener.onErrorResponse(error)
            }
        ).also { request ->
            request.send()
            // Stored only after send(). Both callbacks remove the entry by this same key.
            ProposalsRepository.sSentRequests[PrescheduledTimeslotsRequest::class.java] = request
        }
    }

    fun requestTimeslotsMethods(
        whoAmI: WhoAmI?,
        sessionId: Long?,
        clientDetails: ClientInfo?,
        originLatLng: LatLng?,
        destinationLatLng: LatLng?,
        listener: ResponseListener<PrescheduledTimeslotsMethodsResponse>,
        errorListener: ErrorListener
    ) {
        // The map key here is PrescheduledTimeslotsMethodsRequestKey's class rather than the
        // request's own class. The callbacks and the insertion below all use that key.
        PrescheduledTimeslotsMethodsRequest(
            whoAmI,
            sessionId,
            clientDetails,
            originLatLng,
            destinationLatLng,
            { response ->
                ProposalsRepository.sSentRequests.remove(PrescheduledTimeslotsMethodsRequestKey::class.java)
                listener.onResponse(response)
            },
            { error ->
                ProposalsRepository.sSentRequests.remove(PrescheduledTimeslotsMethodsRequestKey::class.java)
                errorListener.onErrorResponse(error)
            }
        ).also { request ->
            request.send()
            ProposalsRepository.sSentRequests[PrescheduledTimeslotsMethodsRequestKey::class.java] = request
        }
    }
}
