/*
 * Builds a network-bound resource for one line's stops. Unlike the timetable repository, it
 * returns the resource itself rather than its live data, so the caller can keep hold of it and
 * later get the live data through toLiveData. The request body carries the credentials, the city,
 * the client info, and the line, time and stop position from the line details data.
 */
package via.rider.components.pubtrans.linedetails

import androidx.lifecycle.LiveData
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.GetLineInfoRequest
import via.rider.frontend.request.body.GetLineInfoRequestBody
import via.rider.frontend.response.GetLineInfoResponse
import via.rider.infra.frontend.BaseRequest
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.repository.core.NetworkBoundResource
import via.rider.infra.frontend.repository.core.NetworkResourceBinder
import via.rider.infra.frontend.repository.core.Resource
import via.rider.uimodel.PublicTransportLineDetailsData

/** Loads a public-transport line's stops from the server as a cancellable live resource. */
class PublicTransportLineDetailsRepository {

    /** Starts the request at once; the resource's live data reports loading, then data or error. */
    fun createLineInfoResource(
        whoAmI: WhoAmI,
        cityId: Long,
        clientInfo: ClientInfo,
        data: PublicTransportLineDetailsData
    ): NetworkBoundResource<GetLineInfoResponse> =
        object : NetworkBoundResource<GetLineInfoResponse>() {
            // Only the binder is overridden; createCall builds the body, and the selected
            // timestamp goes in as the data holds it, with no unit conversion.
            override fun getNetworkBinder() = object : NetworkResourceBinder<GetLineInfoResponse> {
                // The request is cast to the binder's declared type; its type arguments cannot be
                // checked at run time, hence the suppressed warning.
                @Suppress("UNCHECKED_CAST")
                override fun createCall(): BaseRequest<GetLineInfoResponse, APIError> =
                    GetLineInfoRequest(
                        GetLineInfoRequestBody(
                            whoAmI, cityId, clientInfo,
                            data.lineId, data.selectedTimestamp, data.stopSequenceInLine
                        )
                    ) as BaseRequest<GetLineInfoResponse, APIError>
            }
        }

    /**
     * Builds no new request object; it returns the live data of the resource passed in, so
     * observers of one fetch must use the resource that fetch came from.
     */
    fun toLiveData(resource: NetworkBoundResource<GetLineInfoResponse>): LiveData<Resource<GetLineInfoResponse>> =
        resource.asLiveData()
}
