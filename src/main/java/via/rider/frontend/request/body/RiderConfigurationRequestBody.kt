package via.rider.frontend.request.body

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo

/** Asks for the rider configuration of the city; is_periodic_call tells a background refresh from a first fetch. */
class RiderConfigurationRequestBody(
    whosAsking: WhoAmI?,
    cityId: Long?,
    clientDetails: ClientInfo?,
    @get:JsonProperty("is_periodic_call") val isPeriodicCall: Boolean
) : BaseRequestBody(whosAsking, cityId, clientDetails)
