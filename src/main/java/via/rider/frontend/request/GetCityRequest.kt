/*
 * Wraps the city lookup: latLng goes with identity, city and client details into a
 * GetCityRequestBody, and getCall sends it through viaApi.getCity, adding a deadline when
 * timeoutInMillis is positive. The constructor takes latLng first and whoAmI fourth, unlike the
 * body.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.entity.location.LatLng
import java.util.concurrent.TimeUnit
import via.rider.frontend.request.body.GetCityRequestBody
import via.rider.frontend.response.GetCityResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/** Asks which city contains the location. The timeout (milliseconds) bounds the whole call. */
class GetCityRequest(
    latLng: LatLng?,
    cityId: Long?,
    clientInfo: ClientInfo?,
    whoAmI: WhoAmI?,
    private val timeoutInMillis: Long,
    responseListener: ResponseListener<GetCityResponse>? = null,
    errorListener: ErrorListener? = null
) : RiderBaseRequest<GetCityResponse, GetCityRequestBody>(
    GetCityRequestBody(whoAmI, cityId, clientInfo, latLng), responseListener, errorListener
) {
    override fun getCall(): Call<GetCityResponse> = viaApi.getCity(requestBody).also {
        // Retrofit's call timeout spans the whole call, so 3000 ends it after three seconds in
        // all; zero or a negative value leaves only the client's own timeouts.
        if (timeoutInMillis > 0) it.timeout().timeout(timeoutInMillis, TimeUnit.MILLISECONDS)
    }
}
