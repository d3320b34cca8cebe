/*
 * Requests ride proposals between two points. The constructor packs the rider, city, client,
 * origin, destination and passenger count, plus the optional plus-one types and A/B test values,
 * into one ProposalRequestBody. @JvmOverloads drops trailing defaults from the right, so a Java
 * caller can set abTestValues only by also passing both listeners and plusOneTypes.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.entity.location.LatLng
import via.rider.frontend.request.body.ProposalRequestBody
import via.rider.frontend.response.ProposalResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.frontend.entity.rider.PlusOneType

/** Asks the server for the proposals from [origin] to [destination]. */
class ProposalRequest @JvmOverloads constructor(
    whoAmI: WhoAmI?,
    cityId: Long?,
    clientInfo: ClientInfo?,
    origin: LatLng?,
    destination: LatLng?,
    passengersCount: Int,
    responseListener: ResponseListener<ProposalResponse>? = null,
    errorListener: ErrorListener? = null,
    plusOneTypes: List<PlusOneType>? = null,
    abTestValues: Map<String, String>? = null
) : RiderBaseRequest<ProposalResponse, ProposalRequestBody>(
    ProposalRequestBody(whoAmI, cityId, clientInfo, origin, destination, passengersCount, plusOneTypes, abTestValues),
    responseListener, errorListener
) {
    /**
     * passengersCount is the only non-nullable value among the body's arguments.
     */
    override fun getCall(): Call<ProposalResponse> = viaApi.getProposals(requestBody)
}
