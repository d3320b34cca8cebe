/*
 * Wraps the create-account call: riderInfo, location and signUpType go with city and client
 * details into a CreateAccountRequestBody, with null in the identity slot, and getCall sends it
 * through viaApi.createAccount. location may be null. signUpType follows the listeners, so Kotlin
 * callers pass it by name, while Java callers must pass every argument.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.body.account.CreateAccountRequestBody
import via.rider.frontend.response.CreateAccountResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.frontend.entity.location.LatLng
import via.rider.frontend.entity.rider.RiderInfo

/** Creates the rider's account; no one is logged in yet, so nobody is asking. */
class CreateAccountRequest(
    riderInfo: RiderInfo,
    clientInfo: ClientInfo?,
    cityId: Long?,
    location: LatLng?,
    responseListener: ResponseListener<CreateAccountResponse>? = null,
    errorListener: ErrorListener? = null,
    signUpType: String? = null
) : RiderBaseRequest<CreateAccountResponse, CreateAccountRequestBody>(
    CreateAccountRequestBody(null, cityId, clientInfo, riderInfo, location, signUpType), responseListener, errorListener
) {
    override fun getCall(): Call<CreateAccountResponse> = viaApi.createAccount(requestBody)
}
