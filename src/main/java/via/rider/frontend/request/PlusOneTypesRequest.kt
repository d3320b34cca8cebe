/*
 * Builds a PlusOneTypesRequestBody from only the rider, city and client details. The constructor
 * passes it with the optional listeners to RiderBaseRequest, and getCall hands it to
 * getPassengersTypes, which answers with a GetPassengersTypesResponse.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.body.PlusOneTypesRequestBody
import via.rider.frontend.response.GetPassengersTypesResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/** Fetches the kinds of extra passengers and items the rider may add. */
class PlusOneTypesRequest(
    whoAmI: WhoAmI?,
    cityId: Long?,
    clientInfo: ClientInfo?,
    responseListener: ResponseListener<GetPassengersTypesResponse>? = null,
    errorListener: ErrorListener? = null
) : RiderBaseRequest<GetPassengersTypesResponse, PlusOneTypesRequestBody>(
    PlusOneTypesRequestBody(whoAmI, cityId, clientInfo), responseListener, errorListener
) {
    /**
     * Maps one-to-one to the getPassengersTypes endpoint, using the stored body.
     */
    override fun getCall(): Call<GetPassengersTypesResponse> = viaApi.getPassengersTypes(requestBody)
}
