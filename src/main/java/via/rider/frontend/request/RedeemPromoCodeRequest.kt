/*
 * Redeems a promo code with a nested Body that adds the code to the base rider, city and client
 * details, and declares its own RedeemPromoCodeResponse in the same file. Jackson writes the code
 * as "promo_code" through the getter annotation. It reads the response's uuid and message through
 * the annotated constructor, and the uuid is also passed up to BaseResponse.
 */
package via.rider.frontend.request

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.body.BaseRequestBody
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.infra.frontend.response.BaseResponse

/** Redeems a promo code the rider typed; the server refuses a code it does not know. */
class RedeemPromoCodeRequest(
    whoAmI: WhoAmI?,
    cityId: Long?,
    clientInfo: ClientInfo?,
    promoCode: String,
    responseListener: ResponseListener<RedeemPromoCodeResponse>? = null,
    errorListener: ErrorListener? = null
) : RiderBaseRequest<RedeemPromoCodeResponse, RedeemPromoCodeRequest.Body>(
    Body(whoAmI, cityId, clientInfo, promoCode), responseListener, errorListener
) {
    /**
     * The answer decodes into the RedeemPromoCodeResponse declared below.
     */
    override fun getCall(): Call<RedeemPromoCodeResponse> = viaApi.redeemPromoCode(requestBody)

    /**
     * promoCode is non-nullable, so a body can never be built without a code value.
     */
    class Body(whoAmI: WhoAmI?, cityId: Long?, clientInfo: ClientInfo?,
               @get:JsonProperty("promo_code") val promoCode: String) : BaseRequestBody(whoAmI, cityId, clientInfo)
}

/** The redeemed code's message for the rider. */
class RedeemPromoCodeResponse @JsonCreator constructor(
    @JsonProperty("uuid") val uuid: String?,
    @get:JsonProperty("message") @param:JsonProperty("message") val message: String?
) : BaseResponse(uuid)
