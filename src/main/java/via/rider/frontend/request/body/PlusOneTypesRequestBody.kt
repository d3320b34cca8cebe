package via.rider.frontend.request.body

import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo

/** Asks for the kinds of extra passengers and items the city offers. */
class PlusOneTypesRequestBody(
    whosAsking: WhoAmI?,
    cityId: Long?,
    clientDetails: ClientInfo?
) : BaseRequestBody(whosAsking, cityId, clientDetails)
