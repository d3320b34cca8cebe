package via.rider.frontend.request.body

import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo

/** Asks for the city's sharing configuration (referral, in-ride and follow-us options). */
class ShareConfigurationsRequestBody(
    whosAsking: WhoAmI?,
    cityId: Long?,
    clientDetails: ClientInfo?
) : BaseRequestBody(whosAsking, cityId, clientDetails)
