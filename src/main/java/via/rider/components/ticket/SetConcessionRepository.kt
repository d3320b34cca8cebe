/*
 * Builds a network-bound resource whose binder creates a SetConcessionRequest, and returns the
 * resource's live data. Each call creates a new resource, so every toggle is its own request with
 * its own loading, data or error sequence.
 */
package via.rider.components.ticket

import androidx.lifecycle.LiveData
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.concessions.SetConcessionRequest
import via.rider.frontend.response.concessions.SetConcessionResponse
import via.rider.infra.frontend.BaseRequest
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.repository.core.NetworkBoundResource
import via.rider.infra.frontend.repository.core.NetworkResourceBinder
import via.rider.infra.frontend.repository.core.Resource

/**
 * Turns one of the rider's concessions on or off on the server, published as a live resource
 * (loading, then data or error).
 */
class SetConcessionRepository {

    /**
     * concessionId picks the concession and isEnabled gives its new state. items, a list of string
     * maps that may be null, is passed with the request unchanged, as are the nullable
     * credentials, city, client info and rider.
     */
    fun setConcession(
        whoAmI: WhoAmI?,
        cityId: Long?,
        clientInfo: ClientInfo?,
        riderId: Long?,
        concessionId: Int,
        isEnabled: Boolean,
        items: ArrayList<Map<String, String>>?
    ): LiveData<Resource<SetConcessionResponse>> =
        object : NetworkBoundResource<SetConcessionResponse>() {
            override fun getNetworkBinder() = object : NetworkResourceBinder<SetConcessionResponse> {
                // The request is cast to the binder's declared type; its type arguments cannot be
                // checked at run time, hence the suppressed warning.
                @Suppress("UNCHECKED_CAST")
                override fun createCall(): BaseRequest<SetConcessionResponse, APIError> =
                    SetConcessionRequest(whoAmI, cityId, clientInfo, riderId, concessionId, isEnabled, items)
                        as BaseRequest<SetConcessionResponse, APIError>
            }
        }.asLiveData()
}
