/*
 * Wraps the line-info fetch: the caller builds the GetLineInfoRequestBody, and getCall sends it
 * unchanged through viaApi.getLineInfo. Listeners default to null in Kotlin, but Java callers pass
 * all three arguments.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.request.body.GetLineInfoRequestBody
import via.rider.frontend.response.GetLineInfoResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/** Fetches a public-transport line's stops. */
class GetLineInfoRequest(
    body: GetLineInfoRequestBody,
    responseListener: ResponseListener<GetLineInfoResponse>? = null,
    errorListener: ErrorListener? = null
) : RiderBaseRequest<GetLineInfoResponse, GetLineInfoRequestBody>(
    body, responseListener, errorListener
) {
    override fun getCall(): Call<GetLineInfoResponse> = viaApi.getLineInfo(requestBody)
}
