/*
 * Builds a request for a multi-leg route proposal. The constructor packs identity, city, client
 * details, route id, locale and the round-trip flag into a MultilegProposalRequestBody. It hands
 * that body and the optional listeners to RiderBaseRequest, and getCall turns the body into the
 * Retrofit call.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.body.MultilegProposalRequestBody
import via.rider.frontend.response.MultilegProposalResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/**
 * The listeners default to null. Because locale and isRoundTripEnabled come after those defaulted
 * parameters, a caller who leaves out the listeners must pass these two by name.
 */
class MultilegProposalRequest(
        whosAsking: WhoAmI?,
        cityId: Long?,
        clientInfo: ClientInfo?,
        routeId: String?,
        responseListener: ResponseListener<MultilegProposalResponse>? = null,
        errorListener: ErrorListener? = null,
        locale: String?,
        isRoundTripEnabled: Boolean
    ) : RiderBaseRequest<MultilegProposalResponse, MultilegProposalRequestBody>(
        MultilegProposalRequestBody(whosAsking, cityId, clientInfo, routeId, locale, isRoundTripEnabled),
        responseListener, errorListener) {

    /**
     * Supplies the Retrofit call built from the body that the constructor gave to the base class.
     */
    override fun getCall(): Call<MultilegProposalResponse> {
        return viaApi.getMultilegRoute(requestBody)
    }
}
