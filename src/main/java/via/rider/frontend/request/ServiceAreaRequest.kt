/*
 * Fetches the city's service areas with a ServiceAreaReq whose argument order differs from the
 * other bodies: the rider, then the client details converted by ClientDetails.of, then cityId. The
 * body and the optional listeners go to RiderBaseRequest.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.request.body.ServiceAreaReq
import via.rider.frontend.response.ServiceAreaResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/** Fetches the city's service areas (polygons, their permissions and styles). */
class ServiceAreaRequest(
    whoAmI: WhoAmI?,
    cityId: Long?,
    clientInfo: ClientInfo?,
    responseListener: ResponseListener<ServiceAreaResponse>? = null,
    errorListener: ErrorListener? = null
) : RiderBaseRequest<ServiceAreaResponse, ServiceAreaReq>(
    ServiceAreaReq(whoAmI, ClientDetails.of(clientInfo), cityId), responseListener, errorListener
) {
    /**
     * Sends the body to getServiceAreas as built.
     */
    override fun getCall(): Call<ServiceAreaResponse> = viaApi.getServiceAreas(requestBody)
}
