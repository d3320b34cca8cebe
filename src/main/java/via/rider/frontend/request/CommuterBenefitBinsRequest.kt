/*
 * Wraps the commuter-benefit lookup. It needs only the shared fields, so the body is a plain
 * BaseRequestBody of identity, city and client details, which getCall sends through
 * viaApi.getCommuterBenefitBins. The answer arrives as a GetCommuterBenefitsResponse.
 * @JvmOverloads lets Java callers leave out the listeners.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.body.BaseRequestBody
import via.rider.frontend.response.GetCommuterBenefitsResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/** Asks for the card number prefixes of the commuter-benefit cards accepted in the city. */
class CommuterBenefitBinsRequest @JvmOverloads constructor(
    whoAmI: WhoAmI?,
    cityId: Long?,
    clientInfo: ClientInfo?,
    responseListener: ResponseListener<GetCommuterBenefitsResponse>? = null,
    errorListener: ErrorListener? = null
) : RiderBaseRequest<GetCommuterBenefitsResponse, BaseRequestBody>(
    BaseRequestBody(whoAmI, cityId, clientInfo), responseListener, errorListener
) {
    override fun getCall(): Call<GetCommuterBenefitsResponse> = viaApi.getCommuterBenefitBins(requestBody)
}
