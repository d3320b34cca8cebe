/*
 * Wraps the route fetch: routeId, a String that may be null, goes with identity, city and client
 * details into a GetRouteRequestBody, and getCall sends it through viaApi.getRoute. The
 * constructor takes routeId before clientInfo, while the body puts it last. @JvmOverloads lets
 * Java callers skip the listeners.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.body.GetRouteRequestBody
import via.rider.frontend.response.GetRouteResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/** Fetches the route [routeId] of the rider's ride (its points and stops). */
class GetRouteRequest @JvmOverloads constructor(
    whoAmI: WhoAmI?,
    cityId: Long?,
    routeId: String?,
    clientInfo: ClientInfo?,
    responseListener: ResponseListener<GetRouteResponse>? = null,
    errorListener: ErrorListener? = null
) : RiderBaseRequest<GetRouteResponse, GetRouteRequestBody>(
    GetRouteRequestBody(whoAmI, cityId, clientInfo, routeId), responseListener, errorListener
) {
    override fun getCall(): Call<GetRouteResponse> = viaApi.getRoute(requestBody)
}
