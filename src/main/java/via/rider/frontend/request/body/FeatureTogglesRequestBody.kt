package via.rider.frontend.request.body

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo

/** Asks for the city's feature toggles, naming the payment methods this client supports. */
class FeatureTogglesRequestBody(
    whosAsking: WhoAmI?,
    cityId: Long?,
    clientDetails: ClientInfo?,
    @get:JsonProperty("supported_payment_methods") val supportedPaymentMethods: List<String>?
) : BaseRequestBody(whosAsking, cityId, clientDetails)
