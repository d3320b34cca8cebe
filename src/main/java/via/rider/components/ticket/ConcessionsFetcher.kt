/*
 * Builds a network-bound resource whose binder creates a GetConcessionsRequest from the given
 * credentials, city, client info and rider, and returns the resource's live data.
 */
package via.rider.components.ticket

import androidx.lifecycle.LiveData
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.concessions.GetConcessionsRequest
import via.rider.frontend.response.concessions.GetConcessionsResponse
import via.rider.infra.frontend.BaseRequest
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.repository.core.NetworkBoundResource
import via.rider.infra.frontend.repository.core.NetworkResourceBinder
import via.rider.infra.frontend.repository.core.Resource

/**
 * Fetches the rider's concessions from the server, published as a live resource (loading, then
 * data or error).
 */
class ConcessionsFetcher {

    /**
     * Every argument may be null and is passed to the request unchanged; each call creates a new
     * resource and request.
     */
    fun fetchConcessions(
        whoAmI: WhoAmI?,
        cityId: Long?,
        clientInfo: ClientInfo?,
        riderId: Long?
    ): LiveData<Resource<GetConcessionsResponse>> =
        object : NetworkBoundResource<GetConcessionsResponse>() {
            override fun getNetworkBinder() = object : NetworkResourceBinder<GetConcessionsResponse> {
                // The request is cast to the binder's declared type; its type arguments cannot be
                // checked at run time, hence the suppressed warning.
                @Suppress("UNCHECKED_CAST")
                override fun createCall(): BaseRequest<GetConcessionsResponse, APIError> =
                    GetConcessionsRequest(whoAmI, cityId, clientInfo, riderId)
                        as BaseRequest<GetConcessionsResponse, APIError>
            }
        }.asLiveData()
}
