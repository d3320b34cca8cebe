package via.rider.frontend.request.body

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo

/** Cancels every ride of the prescheduled series that the ride [rideId] belongs to. */
class CancelPrescheduledRecurringSeriesRideRequestBody(
    whosAsking: WhoAmI?,
    cityId: Long?,
    clientDetails: ClientInfo?,
    @get:JsonProperty("ride_id") val rideId: Long
) : BaseRequestBody(whosAsking, cityId, clientDetails)
