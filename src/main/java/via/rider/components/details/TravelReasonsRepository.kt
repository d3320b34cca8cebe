/*
 * Turns the rider identity, an optional city id and the client info into one travel-reasons
 * request. Each call creates a fresh NetworkBoundResource, whose binder builds the
 * TravelReasonsRequest from the captured arguments. Callers therefore get one request and one
 * LiveData per call.
 */
package via.rider.components.details

import androidx.lifecycle.LiveData
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.TravelReasonsRequest
import via.rider.frontend.request.body.BaseRequestBody
import via.rider.frontend.response.TravelReasonResponse
import via.rider.infra.frontend.BaseRequest
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.repository.core.NetworkBoundResource
import via.rider.infra.frontend.repository.core.NetworkResourceBinder
import via.rider.infra.frontend.repository.core.Resource

/**
 * The server call behind the booking details' trip reasons, published as a live resource
 * (loading, then data or error).
 */
class TravelReasonsRepository {

    fun getTravelReasons(whoAmI: WhoAmI, cityId: Long?, clientInfo: ClientInfo): LiveData<Resource<TravelReasonResponse>> =
        object : NetworkBoundResource<TravelReasonResponse>() {
            override fun getNetworkBinder() = object : NetworkResourceBinder<TravelReasonResponse> {
                // The cast only fixes the generic types, which are not checked at run time; the
                // request object is passed on unchanged.
                @Suppress("UNCHECKED_CAST")
                override fun createCall(): BaseRequest<TravelReasonResponse, APIError> =
                    TravelReasonsRequest(BaseRequestBody(whoAmI, cityId, clientInfo)) as BaseRequest<TravelReasonResponse, APIError>
            }
        }.asLiveData()
}
